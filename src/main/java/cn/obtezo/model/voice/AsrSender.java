/*
 * Builds the byte messages that drive the voice-assistant pages on the HUD and sends them over
 * Bluetooth. Each public method lays out a payload whose first byte picks a command group (1 for
 * page show/hide, 2 for the HUD page, 3 for page content) and whose second byte picks the action.
 * packAndSendMsg then wraps that payload in a frame with a header, a length and a checksum. For
 * lists, content rows are sent first and the page-show command last, so the HUD has the rows
 * before it displays the page. Every sender except sendSetHUDPage returns without sending when
 * supportHUDAsr is false.
 */
package cn.obtezo.model.voice;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.utils.Data;
import cn.obtezo.utils.MyLog;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class AsrSender 
{
	public static final int ASR_PAGE_HINT = 1;
	public static final int ASR_PAGE_ONE_LINE = 2;
	public static final int ASR_PAGE_LIST = 3;
	public static final int ASR_PAGE_DLG = 4;
	
	public static final int IMG_ROBOT = 10;
	public static final int IMG_POI = 11;
	public static final int IMG_CONTACT = 12;
	public static final int IMG_MUSIC = 13;
	public static final int IMG_ROUTE = 14;
	public static final int IMG_SELECT = 15;
	
	static String tag = "AsrSender";
	/**
	 * Shared gate for every ASR message. Until it is set true, those calls only log.
	 */
	public static boolean supportHUDAsr;
	
	public static void sendShowRecordDlg()
	{
		MyLog.i(tag,"show RecordDlg");
		sendShowAsrPage(1);
	}
	/**
	 * Payload 01 00 01, which differs from sendHideAsrPage (01 00 00) only in its last byte.
	 */
	public static void sendHideRecordDlg() 
	{
		MyLog.i(tag,"hide RecordDlg");
		if(!supportHUDAsr)return;
		byte[] type = new byte[3];
		type[0] = 0x01;
		type[1] = 0x00;
		type[2] = 0x01;
		packAndSendMsg(type,type.length);
	}
	public static void sendShowAsrPage(int pageId) 
	{
		MyLog.i(tag,"sendShow Asr page:"+pageId);
		if(!supportHUDAsr)return;
		byte[] type = new byte[3];
		type[0] = 0x01;
		type[1] = 0x01;
		type[2] = (byte) pageId;
		packAndSendMsg(type,type.length);
	}
	/**
	 * Sends at most 4 POI rows. A snippet longer than 10 characters is cut to its last 11; for
	 * example, a 13-character snippet loses its first 2. Row 1 is marked with IMG_SELECT, and the
	 * other rows carry their 1-based index as the image. An empty or null list hides the page
	 * instead.
	 */
	public static void sendSearchedPOIResult(List<PoiItem> list) {
		MyLog.i(tag,"sendSearched POI Result:");		
		if(!supportHUDAsr)return;
		if(list == null || list.size() == 0)
		{
			sendHideAsrPage();
			return;
		}
		int nums = 4;
		for(int i = 0;i < list.size() && i < nums;i++)
		{
			PoiItem item = list.get(i);
			String telno = item.getSnippet();
			if(Data.isValidString(telno) && telno.length() > 10)
			{
				telno = telno.substring(telno.length() - 11);
			}
			String content = item.getTitle() + " " + telno;
			if(i == 0)
				sendListPageContent(1, IMG_POI, IMG_SELECT, content);
			else
				sendListPageContent(i + 1, IMG_POI, i+1, content);
		}
		sendShowAsrPage(ASR_PAGE_LIST);
	}
	/**
	 * A single step uses the one-line page. Several steps use the list page, where the row whose
	 * 0-based index equals select gets IMG_SELECT; if select is outside the range, no row is
	 * marked.
	 */
	public static void sendRoutePlanInfo(String[] stepString,int select) 
	{
		MyLog.i(tag,"send Route planed info");
		if(!supportHUDAsr)return;
		if(stepString == null || stepString.length == 0)
		{
			sendHideAsrPage();
			return;
		}
		if(stepString.length == 1)
		{
			sendOneLinePageContent(IMG_ROUTE, stepString[0]);
			sendShowAsrPage(ASR_PAGE_ONE_LINE);	
		}
		else
		{
			for(int i = 0;i < stepString.length;i++)
			{
				if(select == i)
				{
					sendListPageContent(i + 1, IMG_ROUTE,IMG_SELECT, stepString[i]);
				}
				else
				{
					sendListPageContent(i + 1, IMG_ROUTE,i + 1, stepString[i]);
				}
			}
			sendShowAsrPage(ASR_PAGE_LIST);
		}
	}
	/**
	 * Same layout rules as route steps, but the first contact is always the one marked selected.
	 */
	public static void sendContactsFound(String[] contacts) 
	{
		MyLog.i(tag,"send Contacts Found");
		if(!supportHUDAsr)return;
		if(contacts == null || contacts.length == 0)
		{
            sendHideAsrPage();
            return;
		}
        if(contacts.length == 1)
        {
            sendOneLinePageContent(IMG_CONTACT, contacts[0]);
            sendShowAsrPage(ASR_PAGE_ONE_LINE);
        }
        else
        {
            for(int i = 0;i < contacts.length;i++)
            {
                if(i == 0)
                {
                    sendListPageContent(i + 1, IMG_CONTACT,IMG_SELECT, contacts[i]);
                }
                else
                {
                    sendListPageContent(i + 1, IMG_CONTACT,i + 1, contacts[i]);
                }
            }
            sendShowAsrPage(ASR_PAGE_LIST);
        }
	}
	public static void sendHideAsrPage() 
	{
		MyLog.i(tag,"send Hide all Asr Page");
		if(!supportHUDAsr)return;
		byte[] type = new byte[3];
		type[0] = 0x01;
		type[1] = 0x00;
		type[2] = 0x00;
		packAndSendMsg(type,type.length);
	}
	/**
	 * Unlike the other senders, this one does not check supportHUDAsr.
	 */
	public static void sendSetHUDPage(int page) 
	{
		MyLog.i(tag,"send set HUD Page:"+page);
		byte[] type = new byte[2];
		type[0] = 0x02;
		type[1] = (byte) page;
		packAndSendMsg(type,type.length);
	}
	/**
	 * Layout: 03 01 img_id, title length, title, imgid, content length, content. Each length field
	 * is one byte, so it keeps only the low 8 bits; a 300-byte title would be stored as 44.
	 * getBytes uses the platform default charset.
	 */
	public static void sendHintPageContent(int img_id,String title,int imgid,String content) 
	{
		MyLog.i(tag,"send voice dlg title:"+title+" content:"+content);
		if(!supportHUDAsr)return;
		int titlelen = 0;
		int contentlen = 0;
		byte[] titleBs = null;
		byte[] contentBs = null;		
		if(Data.isValidString(title))
		{
			titleBs = title.getBytes();
			titlelen = titleBs.length;
		}
		if(Data.isValidString(content))
		{
			contentBs = content.getBytes();
			contentlen = contentBs.length;
		}
		int datalen = 3 + 1 + titlelen + 1 + 1 + contentlen;		
		byte[] type = new byte[datalen];
		type[0] = 0x03;
		type[1] = 0x01;
		type[2] = (byte) img_id;
		type[3] = (byte) titlelen;
		if(titlelen > 0)System.arraycopy(titleBs, 0, type, 4, titlelen);
		type[4 + titlelen] = (byte) imgid;
		type[5 + titlelen] = (byte) contentlen;
		if(contentlen > 0)System.arraycopy(contentBs, 0, type, 6 + titlelen, contentlen);
		packAndSendMsg(type,type.length);
	}
	/**
	 * Layout: 03 02 img_id, text length, text, which gives 4 + text bytes in total.
	 */
	public static void sendOneLinePageContent(int img_id,String content) 
	{
		MyLog.i(tag,"send one line page content:"+content);
		if(!supportHUDAsr)return;
		int textlen = 0;
		byte[] textBs = null;
		if(Data.isValidString(content))
		{
			textBs = content.getBytes();
			textlen = textBs.length;
		}
		int datalen = 3 + 1 + textlen;		
		byte[] type = new byte[datalen];
		type[0] = 0x03;
		type[1] = 0x02;
		type[2] = (byte) img_id;
		type[3] = (byte) textlen;
		if(textlen > 0)System.arraycopy(textBs, 0, type, 4, textlen);
		packAndSendMsg(type,type.length);		
	}
	/**
	 * Layout: 03 03 row id, typeId, imgId, text length, text. The row id is 1-based in every
	 * caller.
	 */
	private static void sendListPageContent(int id,int typeId,int imgId,String content) 
	{
		MyLog.i(tag,"send list content:"+id+" :"+content+" img:"+imgId);
		if(!supportHUDAsr)return;
		int textlen = 0;
		byte[] textBs = null;
		if(Data.isValidString(content))
		{
			textBs = content.getBytes();
			textlen = textBs.length;
		}
		int datalen = 3 + 2 + 1 + textlen;		
		byte[] type = new byte[datalen];
		type[0] = 0x03;
		type[1] = 0x03;
		type[2] = (byte) id;
		type[3] = (byte) typeId;
		type[4] = (byte) imgId;
		type[5] = (byte) textlen;
		if(textlen > 0)System.arraycopy(textBs, 0, type, 6, textlen);
		packAndSendMsg(type,type.length);	
	}
	/**
	 * Layout: 03 04, title length, title, question, content length, content, msg1 length, msg1, a
	 * zero byte, msg2 length, msg2. The fixed bytes come to 8, which matches datalen. Any missing
	 * string gets a zero length and no bytes.
	 */
	public static void sendDlgPageContent(String title,int question, String content,String msg1, String msg2) 
	{
		MyLog.i(tag,"send dlg Page: :"+content);
		if(!supportHUDAsr)return;
		int titlelen = 0;
		int contentlen = 0;
		int msg1len = 0;
		int msg2len = 0;
		byte[] titleBs = null;
		byte[] contentBs = null;
		byte[] msg1Bs = null;
		byte[] msg2Bs = null;
		if(Data.isValidString(title))
		{
			titleBs = title.getBytes();
			titlelen = titleBs.length;
		}
		if(Data.isValidString(msg1))
		{
			msg1Bs = msg1.getBytes();
			msg1len = msg1Bs.length;
		}
		if(Data.isValidString(msg2))
		{
			msg2Bs = msg2.getBytes();
			msg2len = msg2Bs.length;
		}
		if(Data.isValidString(content))
		{
			contentBs = content.getBytes();
			contentlen = contentBs.length;
		}
		int datalen = 3 + 1 + titlelen + 1 + 1 + contentlen + 1 + msg1len + 1 + msg2len;
		byte[] type = new byte[datalen];
		int index = 2;
		type[0] = 0x03;
		type[1] = 0x04;
		type[index++] = (byte) titlelen;
		if(titlelen > 0)System.arraycopy(titleBs, 0, type, index, titlelen);
		index += titlelen;
		type[index++] = (byte) question;
		type[index++] = (byte) contentlen;
		if(contentlen > 0)System.arraycopy(contentBs, 0, type, index, contentlen);
		index += contentlen;
		type[index++] += (byte) msg1len;
		if(msg1len > 0)System.arraycopy(msg1Bs, 0, type, index, msg1len);
		index += msg1len;
		index++;	// one zero byte before the msg2 length
		type[index++] += (byte) msg2len;
		if(msg2len > 0)System.arraycopy(msg2Bs, 0, type, index, msg2len);
		packAndSendMsg(type,type.length);	
	}
	
	
	
	/**
	 * Frame: FF 55, length, 33, payload, checksum. The length byte counts the 0x33 byte and the
	 * payload. The checksum is the low byte of the sum of everything from the length byte to the
	 * end of the payload. For example, the hide payload 01 00 00 gives length 4 and checksum
	 * 4+0x33+1 = 0x38.
	 */
	private static void packAndSendMsg(byte[] data,int length)
	{
		int msgLength = length + 5;
		byte[] msg = new byte[msgLength];
		msg[0] = (byte)0xff;
		msg[1] = (byte)0x55;
		msg[2] = (byte)(msgLength - 4);		//msg id count in
		msg[3] = (byte)0x33;
		System.arraycopy(data, 0, msg, 4, length);
		int checkSum = 0;
		for(int i = 2;i < msgLength - 1;i++){
			checkSum += ((int)msg[i]) & 0xFF;
		}
		msg[msgLength - 1] = (byte)(checkSum & 0xFF);
		BluetoothModel.getInstance().sendMessage(msg);
	}
}
