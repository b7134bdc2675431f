/*
 * Phone book record whose setters store values as given. The two T9 keys are built from the name
 * on first request and cached, and setName clears them so they are rebuilt from the new name.
 */
package cn.obtezo.phone;

import java.util.Locale;

import cn.obtezo.mediaplayer.util.PinyinUtils;

/**
 * One phone book entry. The T9 digits of the name's pinyin initials and full pinyin are worked
 * out on first use and kept.
 */
public class Contact {
	private String name;
	private String number;
	private String sortKey;
	private Long photoId;
	private String lookUpKey;
	private String group;
	private String jianpinNumber;
	private String quanpinNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Clearing both caches here keeps the T9 keys matching the current name.
		jianpinNumber = null;
		quanpinNumber = null;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * T9 digits of the pinyin initials, "" for a contact without a name.
	 */
	public String getJianpinNumber() {
		if (jianpinNumber == null) {
			// Lower-cased with Locale.US before the T9 mapping, so the result does not depend on
			// the device locale.
			jianpinNumber = name == null ? "" : ContactSearch.strTo9Number(
					PinyinUtils.getSimplePinyinName(name).toLowerCase(Locale.US));
		}
		return jianpinNumber;
	}

	/**
	 * T9 digits of the full pinyin, "" for a contact without a name.
	 */
	public String getQuanpinNumber() {
		// Same as the initials key, but built from the full pinyin.
		if (quanpinNumber == null) {
			quanpinNumber = name == null ? "" : ContactSearch.strTo9Number(
					PinyinUtils.getPinyinName(name).toLowerCase(Locale.US));
		}
		return quanpinNumber;
	}
}
