/*
 * Gathers, as public constants, the JSON key strings read and written for parent accounts, the
 * child's device, stories, favorites, paging and completed downloads, so callers share one literal
 * instead of repeating it. Nothing is computed here. Constants in different groups often share one
 * value, so changing a key in one group leaves its twins unchanged.
 */
package com.letv.domain;

public class JsonHelper {

	//父
	public static final String TAG_PARENT_TELEPHONE_NUMBER = "binduid";
	/**
	 * The value "id" is also held by TAG_BABY_ID, TAG_DUB_ID, TAG_FAVORITE_ID,
	 * TAG_DOWNLOAD_COMPLETE_EPISOD_ID and TAG_DOWNLOAD_COMPLETE_DEVICE_EPISODE_ID. Which record it
	 * names depends only on the JSON object being read.
	 */
	public static final String TAG_PARENT_ID = "id";
	public static final String TAG_PARENT_HEAD_IMAGE = "head";
	public static final String TAG_PARENT_APPELLATION = "callname";
	public static final String TAG_PARENT_NICK_NAME = "nickname";
	public static final String TAG_PARENT_MAC_ID = "mac";
	public static final String TAG_PARENT_BABY_ID = "baby_id";
	public static final String TAG_PARENT_SNO = "sno";//手机的唯一标识码
	

	//宝
	public final static String TAG_BABY_ID = "id";
	/**
	 * Baby objects use "macid", while parents use "mac" (TAG_PARENT_MAC_ID), so the two keys are
	 * not interchangeable. By contrast, "head" is shared with TAG_PARENT_HEAD_IMAGE.
	 */
	public final static String TAG_BABY_MAC_ID = "macid";
	public final static String TAG_BABY_HEAD_IMAGE = "head";
	public final static String TAG_BABY_NAME = "babyname";
	public final static String TAG_BABY_GENDER = "sex";//性别：（0 ：女，1 ： 男）
	public final static String TAG_BABY_AGE = "age";
	public final static String TAG_BABY_BIRTHDAY = "birthday";
	public final static String TAG_BABY_BACKGROUND = "background";
	public final static String TAG_BABY_DELIVERY = "delivery";
	public final static String TAG_BABY_URL = "url";//放在相应的地方播放
	
	/**
	 * From power through playuptime, the baby keys repeat the TAG_MAC_* values below one for one.
	 * These are also the names of the matching LeMac2 fields.
	 */
	public final static String TAG_BABY_POWER = "power";//电量
	public final static String TAG_BABY_VOLUME = "volume";//音量
	public final static String TAG_BABY_VERSION = "version";//硬件固件版本
	public final static String TAG_BABY_DISC_SIZE = "discsize";//硬碟總量
	public final static String TAG_BABY_USESIZE = "usesize";//硬碟使用大小
	public final static String TAG_BABY_CLOSE_TIME = "closetime";//定時關機時間
	public final static String TAG_BABY_LIGHT_OPEN = "lightopen";//定時開機時間
	public final static String TAG_BABY_DAYS_BEEN_PLAYED = "playlistidx";//当前累计播放天数
	public final static String TAG_BABY_PLAY_DESCRIPTION = "playdis";//当前播放文件简介
	public final static String TAG_BABY_PLAYED_TIME = "playuptime";//当前播放秒数
	/**
	 * ftime has no TAG_MAC_* twin.
	 */
	public final static String TAG_BABY_FILE_BEEN_PLAYED_BY_TIME = "ftime";//當前播放文件及已播放時間
	
	/**
	 * "ctime" is shared with TAG_STORY_TIMESTAMP and TAG_FAVORITE_TIMESTAMP.
	 */
	public final static String TAG_BABY_TIME_STAMP = "ctime";
	
	//LeMac
	
	public final static String TAG_MAC_POWER = "power";//电量
	/**
	 * The value is "volume", the same as TAG_BABY_VOLUME and the LeMac2 field volume.
	 */
	public final static String TAG_MAC_VOLUMN = "volume";//音量
	public final static String TAG_MAC_VERSION = "version";//硬件固件版本
	public final static String TAG_MAC_DISC_SIZE = "discsize";//硬碟總量
	public final static String TAG_MAC_USE_SIZE = "usesize";//硬碟使用大小
	public final static String TAG_MAC_CLOSE_TIME = "closetime";//定時關機時間
	public final static String TAG_MAC_LIGHT_OPEN = "lightopen";//定時開機時間
	public final static String TAG_MAC_PLAYED_DAYS = "playlistidx";//当前累计播放天数
	public final static String TAG_MAC_PLAY_VIDEO_DESCRIPTION = "playdis";//当前播放文件简介
	public final static String TAG_MAC_PLAY_UP_TIME = "playuptime";//当前播放秒数
	/**
	 * LeMac2.setActivate_info reads serial_number, expired_at, activated_at and is_expired as
	 * literal keys from the map held under this key. These literals equal the four constants that
	 * follow.
	 */
	public final static String TAG_MAC_ACTIVATE_INFO = "activate_info";
	public final static String TAG_MAC_ACTIVATED_AT = "activated_at";
	public final static String TAG_MAC_EXPIRED_AT = "expired_at";
	public final static String TAG_MAC_IS_EXPIRED = "is_expired";
	public final static String TAG_MAC_SERIAL_NUMER = "serial_number";
	
	
	//播放列表
	
	public final static String TAG_STORY_LIST = "list";
	/**
	 * Story results sit under "list", the same key as TAG_FAVORITE_LIST, whereas completed
	 * downloads use "data" (TAG_DOWNLOAD_COMPLETE_LIST).
	 */
	public final static String TAG_STORY_CATEGORY = "category";
	public final static String TAG_STORY_NAME = "story_name";
	public final static String TAG_STORY_ID = "story_id";
	public final static String TAG_STORY_VOICE_PATH = "voice";
	public final static String TAG_STORY_THUMBNAIL_1 = "story_pic1";
	public final static String TAG_STORY_THUMBNAIL_2 = "story_pic2";
	public final static String TAG_STORY_VIEDO_PATH = "story_url";
	
	public final static String TAG_STORY_TIMESTAMP = "ctime";
	
	public final static String TAG_DUB_ID = "id";
	/**
	 * The DUB paging keys allpage, allcount and nowpage have the same values as the FAVORITE
	 * paging keys. Completed downloads page with total, per_page, current_page and last_page
	 * instead.
	 */
	public final static String TAG_DUB_TOTAL_PAGE = "allpage";
	public final static String TAG_DUB_TOTAL_COUNT = "allcount";
	public final static String TAG_DUB_CURRENT_PAGE = "nowpage";
	
	//Favorite(最愛)
	
	public final static String TAG_FAVORITE_TIMESTAMP = "ctime";
	public final static String TAG_FAVORITE_LIST = "list";
	public final static String TAG_FAVORITE_ID = "id";
	public final static String TAG_FAVORITE_RID = "rid";
	public final static String TAG_FAVORITE_NAME = "name";
	public final static String TAG_FAVORITE_PIC_ONE = "pic1";
	public final static String TAG_FAVORITE_PIC_TWO = "pic2";
	/**
	 * "hit" is shared with TAG_DOWNLOAD_COMPLETE_PLAYED_TIMES.
	 */
	public final static String TAG_FAVORITE_PLAYED_TIMES = "hit";
	public final static String TAG_FAVORITE_COLLECTION_ID = "collection_id";
	/**
	 * "orderid" is shared with TAG_DOWNLOAD_COMPLETE_CARTOON_ORDER.
	 */
	public final static String TAG_FAVORITE_EPISODE_ORDER = "orderid";
	public final static String TAG_FAVORITE_EPISODE_NAME = "episode_name";
	public final static String TAG_FAVORITE_TOTAL_PAGE = "allpage";
	public final static String TAG_FAVORITE_TOTAL_COUNT = "allcount";
	public final static String TAG_FAVORITE_CURRENT_PAGE = "nowpage";
	
	//Download Complete(下載完成)
	public final static String TAG_DOWNLOAD_COMPLETE_LIST = "data";
	public final static String TAG_DOWNLOAD_COMPLETE_CARTOON_ORDER = "orderid";
	public final static String TAG_DOWNLOAD_COMPLETE_CARTOON_NAME = "cartoon_name";
	public final static String TAG_DOWNLOAD_COMPLETE_COVER = "cartoon_cover";
	public final static String TAG_DOWNLOAD_COMPLETE_FILE_SIZE = "size";
	public final static String TAG_DOWNLOAD_COMPLETE_FROM = "from";
	public final static String TAG_DOWNLOAD_COMPLETE_TO = "to";
	public final static String TAG_DOWNLOAD_COMPLETE_TIME_LENGTH = "reslen";
	public final static String TAG_DOWNLOAD_COMPLETE_EPISOD = "episode";
	public final static String TAG_DOWNLOAD_COMPLETE_EPISOD_ID = "id";
	
	public static final String TAG_DOWNLOAD_COMPLETE_TOTAL = "total";
	public static final String TAG_DOWNLOAD_COMPLETE_PER_PAGE = "per_page";
	public static final String TAG_DOWNLOAD_COMPLETE_CURRENT_PAGE = "current_page";
	public static final String TAG_DOWNLOAD_COMPLETE_PLAYED_TIMES = "hit";
	public static final String TAG_DOWNLOAD_COMPLETE_LAST_PAGE = "last_page";
	
	/**
	 * This is the third download-complete constant with the value "id", so these constants cannot
	 * be told apart by value.
	 */
	public static final String TAG_DOWNLOAD_COMPLETE_DEVICE_EPISODE_ID = "id";
	
	//不同系統
	public static final String TAG_OS_TYPE = "android";
	
}
