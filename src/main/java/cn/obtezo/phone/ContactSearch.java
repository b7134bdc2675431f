/*
 * Filters contacts for the dial pad. Keys starting with 0, 1 or + are matched as plain substrings
 * of the number or name, and every other key is treated as keypad digits matched against each
 * contact's digit-encoded name forms. strTo9Number turns lowercase letters into those keypad
 * digits.
 */
package cn.obtezo.phone;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSearch{

	public static ArrayList<Contact> search(String key,
			List<Contact> list) {
		ArrayList<Contact> result=new ArrayList<Contact>();
		if(list==null)return result;
		if(list.size()==0)return result;

		// Matching contacts are tagged with the key through setGroup, and entries lacking a number
		// or name are skipped.
		if(key.startsWith("0")||key.startsWith("1")||key.startsWith("+")){
			for(Contact c:list){
				if(c.getNumber()==null||c.getName()==null)continue;
				if(c.getNumber().contains(key)||c.getName().contains(key)){
					c.setGroup(key);
					result.add(c);
				}

			}
		}else {
			for (Contact c : list) {
				if (containsWithNumber(c, key)) {
					result.add(c);
				}
			}
		}
		return result;
	}


	/**
	 * 用数字键匹配联系人姓名的简拼/全拼数字串
	 */
	public static boolean containsWithNumber(Contact contact, String key) {
		// An empty key reaches here from search, since it starts with none of the three prefixes,
		// and matches nothing.
		if (TextUtils.isEmpty(contact.getName()) || TextUtils.isEmpty(key)) {
			return false;
		}

		boolean isContained = false;
		// 较短的输入先匹配简拼
		if (key.length() < 6) {
			isContained = contact.getJianpinNumber().contains(key);
		}
		if (isContained)
			return true;
		// 再匹配全拼
		return contact.getQuanpinNumber().contains(key);
	}

	/**
	 * Characters outside a to z, uppercase letters included, are dropped, so "jim" gives "546" and
	 * "Jim" gives "46".
	 */
	public static String strTo9Number(String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < key.length(); i++) {
			switch (key.charAt(i)) {
			case 'a':
			case 'b':
			case 'c':
				sb.append("2");
				break;
			case 'd':
			case 'e':
			case 'f':
				sb.append("3");
				break;
			case 'g':
			case 'h':
			case 'i':
				sb.append("4");
				break;
			case 'j':
			case 'k':
			case 'l':
				sb.append("5");
				break;
			case 'm':
			case 'n':
			case 'o':
				sb.append("6");
				break;
			case 'p':
			case 'q':
			case 'r':
			case 's':
				sb.append("7");
				break;
			case 't':
			case 'u':
			case 'v':
				sb.append("8");
				break;
			case 'w':
			case 'x':
			case 'y':
			case 'z':
				sb.append("9");
				break;
			default:
				break;
			}
		}
		return sb.toString();
	}

}
