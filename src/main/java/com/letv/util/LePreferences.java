/*
 * StoreBox generates the implementation. @KeyByString binds each method to a preference key: a
 * getter reads it, a setter writes it and a @RemoveMethod deletes it. The account's SNO, mac and
 * telephone come first, then the parent's id, names and head image, then the baby's id, name,
 * gender and birthday.
 */
package com.letv.util;

import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.method.RemoveMethod;
import net.orange_box.storebox.annotations.type.FilePreferences;

/**
 * The logged-in account, its baby and its device, kept by StoreBox in the "com.letv.user"
 * preferences, which LeXiaoBaoApplication.forgetUser clears. An empty SNO means nobody is logged in.
 */
@FilePreferences("com.letv.user")
public interface LePreferences {
	/**
	 * The getter, setter and remover of one value must use the same key text, or they read and
	 * write different entries.
	 */
	@KeyByString("sno")
	String getSNO();

	@KeyByString("sno")
	void setSNO(String sno);

	@KeyByString("sno")
	@RemoveMethod
	void removeSNO();

	@KeyByString("mac")
	String getMac();

	@KeyByString("mac")
	void setMac(String mac);

	@KeyByString("mac")
	@RemoveMethod
	void removeMac();

	@KeyByString("telephone")
	String getTelephone();

	@KeyByString("telephone")
	void setTelephone(String telephone);

	@KeyByString("telephone")
	@RemoveMethod
	void removeTelephone();

	/**
	 * Stored as an int, not a string; the setter and getter of one key must keep the same type.
	 */
	@KeyByString("parent_id")
	int getParentId();

	@KeyByString("parent_id")
	void setParentId(int parentId);

	@KeyByString("parent_id")
	@RemoveMethod
	void removeParentId();

	@KeyByString("parent_nickname")
	String getParentNickname();

	@KeyByString("parent_nickname")
	void setParentNickname(String nickname);

	@KeyByString("parent_nickname")
	@RemoveMethod
	void removeParentNickname();

	@KeyByString("parent_callname")
	String getParentCallname();

	@KeyByString("parent_callname")
	void setParentCallname(String callname);

	@KeyByString("parent_callname")
	@RemoveMethod
	void removeParentCallname();

	@KeyByString("parent_head_image")
	String getParentHeadImage();

	@KeyByString("parent_head_image")
	void setParentHeadImage(String headImage);

	@KeyByString("parent_head_image")
	@RemoveMethod
	void removeParentHeadImage();

	@KeyByString("baby_id")
	int getBabyId();

	@KeyByString("baby_id")
	void setBabyId(int babyId);

	@KeyByString("baby_id")
	@RemoveMethod
	void removeBabyId();

	@KeyByString("baby_name")
	String getBabyName();

	@KeyByString("baby_name")
	void setBabyName(String babyName);

	@KeyByString("baby_name")
	@RemoveMethod
	void removeBabyName();

	@KeyByString("baby_gender")
	int getBabyGender();

	@KeyByString("baby_gender")
	void setBabyGender(int gender);

	@KeyByString("baby_gender")
	@RemoveMethod
	void removeBabyGender();

	@KeyByString("baby_birthday")
	String getBabyBirthday();

	@KeyByString("baby_birthday")
	void setBabyBirthday(String birthday);

	@KeyByString("baby_birthday")
	@RemoveMethod
	void removeBabyBirthday();

	/**
	 * The baby's head image has only a remover here, so it can be cleared but not read or written
	 * through this interface.
	 */
	@KeyByString("baby_head_image")
	@RemoveMethod
	void removeBabyHeadImage();

	/**
	 * device_version can be written and removed, but has no getter here.
	 */
	@KeyByString("device_version")
	void setDeviceVersion(String version);

	@KeyByString("device_version")
	@RemoveMethod
	void removeDeviceVersion();
}
