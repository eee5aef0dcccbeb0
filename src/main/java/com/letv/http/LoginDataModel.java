package com.letv.http;

/**
 * 登録後のレスポンスの格納するオブジェクトクラス(data項目)
 */
public class LoginDataModel {
}
