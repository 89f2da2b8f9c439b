/*
 * Holds one chat message or recent-contact row as a database entity whose fields map to columns
 * through @Column, with msgId as the @Id key. It can be passed between Android components as a
 * Parcelable: writeToParcel writes a fixed sequence of fields and CREATOR reads them back in the
 * same order, so the two must always change together. compareTo orders messages by their time
 * string, and equals treats two instances as the same conversation when their userId and effective
 * system number match. Not every field travels in the parcel: userId, userName, toUserName,
 * talkingNow and headBitmap keep their defaults on the receiving side.
 */
package com.dorratra.androidfwk.utils.xmpp.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorratra.androidfwk.db.annotation.Column;
import com.dorratra.androidfwk.db.annotation.Id;
import com.dorratra.androidfwk.utils.xmpp.db.entity.BaseDBIMRecentlyUserEntity;
import com.dorratra.androidfwk.utils.xmpp.utils.DLDateUtil;

import java.util.Date;

public class DLIMMessage extends BaseDBIMRecentlyUserEntity implements
		Parcelable,Comparable<DLIMMessage> {

	/**
	 * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them; any
	 * difference in order or type shifts every later read onto the wrong field.
	 */
	public static final Parcelable.Creator<DLIMMessage> CREATOR = new Parcelable.Creator<DLIMMessage>() {
		public DLIMMessage createFromParcel(Parcel in) {
			DLIMMessage result = new DLIMMessage();

			result.setType(in.readInt());
			result.setContent(in.readString());
			result.setTime(in.readString());
			result.setFromSubJid(in.readString());
			result.setMsgType(in.readInt());
			result.setFromUserFullName(in.readString());
			result.setHeadPhotoBytes(in.createByteArray());
			result.setUnReadedCount(in.readInt());

			// Booleans travel as one-element arrays because writeToParcel uses writeBooleanArray,
			// and the array passed to readBooleanArray must have that same length of 1 to be
			// filled.
			boolean[] isReadedArr = new boolean[1];
			in.readBooleanArray(isReadedArr);
			result.setReaded(isReadedArr[0]);

			result.setFromUserID(in.readString());
			result.setToUserID(in.readString());
			result.setSex(in.readString());

			boolean[] isOnline = new boolean[1];
			in.readBooleanArray(isOnline);
			result.setOnline(isOnline[0]);
			result.setMsgId(in.readString());
			
			result.setFromsystemno(in.readInt());
			result.setTosystemno(in.readInt());
			
			boolean[] isHaveDelete = new boolean[1];
			in.readBooleanArray(isHaveDelete);
			result.setHaveDelete(isHaveDelete[0]);
			
			return result;
		}

		public DLIMMessage[] newArray(int size) {
			return new DLIMMessage[size];
		}
	};

	/**
	 * Returns the shared static array itself, so a caller that changes an entry changes it for
	 * every later caller.
	 */
	public static String[] getStringColumsNames() {
		return mStringColumNames;
	}

	public static final int SUCCESS = 0;
	public static final int ERROR = 1;

	public static final String IMMESSAGE_KEY = "immessage.key";
	public static final String IMMESSAGE_KEY_TIME = "immessage.time";

	/**
	 * Primary key of the stored row; it is also written to the parcel so the receiving side keeps
	 * the same identity.
	 */
	@Column(column = "db_msg_id")
	@Id
	private String msgId;
	@Column(column = "db_userid")
	private String userId;
	@Column(column = "db_username")
	private String userName;
	@Column(column = "db_from_user_full_name")
	private String fromUserFullName = "";
	@Column(column = "db_msg_type")
	private int msgType = 0;
	@Column(column = "db_un_readed_count")
	private int unReadedCount = 0;
	@Column(column = "db_is_readed")
	private boolean isReaded = false;
	@Column(column = "db_from_user_id")
	private String fromUserID = "";
	@Column(column = "db_to_user_id")
	private String toUserID = "";
	@Column(column = "db_to_user_name")
	private String toUserName = "";
	@Column(column = "db_sex")
	private String sex = "";
	private boolean online = false;
	@Column(column = "db_talking_now")
	private boolean talkingNow = false;
	@Column(column = "db_fromsystemno")
	private int fromsystemno = 0;
	@Column(column = "db_tosystemno")
	private int tosystemno = 0;
	@Column(column = "db_ishavedelete")
	private boolean isHaveDelete = false;
	
	/**
	 * Raw avatar bytes that travel in the parcel; headBitmap below is held only in memory and is
	 * neither stored nor parcelled.
	 */
	private byte[] headPhotoBytes = null;

	public Bitmap getHeadBitmap() {
		return headBitmap;
	}

	public void setHeadBitmap(Bitmap headBitmap) {
		this.headBitmap = headBitmap;
	}

	private Bitmap headBitmap = null;

	@Column(column = "db_valid_type")
	private int type;
	@Column(column = "db_im_content")
	private String content;
	@Column(column = "db_operation_time_recently")
	private String time;
	@Column(column = "db_from_subjid")
	private String fromSubJid;

	private static String[] mStringColumNames = { "db_userid",
			"db_valid_type", "db_im_content", "db_operation_time_recently",
			"db_from_user_full_name",
			"db_from_subjid", "db_msg_type", "db_un_readed_count","db_is_readed",
			"db_from_user_id", "db_from_user_id", "db_to_user_name",
			"db_sex", "db_msg_id", "db_talking_now","db_fromsystemno", "db_tosystemno","db_ishavedelete" };

	public boolean isTalkingNow() {
		return talkingNow;
	}

	public void setTalkingNow(boolean talkingNow) {
		this.talkingNow = talkingNow;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFromUserID() {
		return fromUserID;
	}

	public void setFromUserID(String fromUserID) {
		this.fromUserID = fromUserID;
	}

	public String getToUserID() {
		return toUserID;
	}

	public void setToUserID(String toUserID) {
		this.toUserID = toUserID;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public int getUnReadedCount() {
		return unReadedCount;
	}

	public void setUnReadedCount(int unReadedCount) {
		this.unReadedCount = unReadedCount;
	}

	

	public byte[] getHeadPhotoBytes() {
		return headPhotoBytes;
	}

	public void setHeadPhotoBytes(byte[] headPhotoBytes) {
		this.headPhotoBytes = headPhotoBytes;
	}

	/**
	 * Constructor used by CREATOR; type starts at 0 and every other field keeps its declared
	 * default until the parcel values are set.
	 */
	public DLIMMessage() {
		this.type = 0;
	}

	/**
	 * With no nickname given, the sender's sub-JID doubles as the display name in
	 * fromUserFullName.
	 */
	public DLIMMessage(String content, String time, String fromSubJid,
			int msgType) {
		this.content = content;
		this.time = time;
		this.msgType = msgType;
		this.fromSubJid = fromSubJid;
		this.fromUserFullName = this.fromSubJid;
	}

	public DLIMMessage(String content, String time, String fromSubJid,
			int msgType, String userNickName) {
		this.content = content;
		this.time = time;
		this.msgType = msgType;
		this.fromSubJid = fromSubJid;
		this.fromUserFullName = userNickName;
	}

	public DLIMMessage(String content, String time, String fromSubJid,
			int msgType, String userNickName, byte[] phBitmapBytes) {
		this.content = content;
		this.time = time;
		this.msgType = msgType;
		this.fromSubJid = fromSubJid;
		this.fromUserFullName = userNickName;
		this.headPhotoBytes = phBitmapBytes;
	}

	public DLIMMessage(int type, String content, String time,
			String fromUserFullName, String fromSubJid, int msgType,
			byte[] headPhotoBytes, int unReadedCount) {
		this.type = type;
		this.content = content;
		this.time = time;
		this.fromUserFullName = fromUserFullName;
		this.fromSubJid = fromSubJid;
		this.msgType = msgType;
		this.headPhotoBytes = headPhotoBytes;
		this.unReadedCount = unReadedCount;
	}


	public String getFromUserFullName() {
		return fromUserFullName;
	}

	public void setFromUserFullName(String fromUserFullName) {
		this.fromUserFullName = fromUserFullName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}


	public String getFromSubJid() {
		return fromSubJid;
	}

	public void setFromSubJid(String fromSubJid) {
		this.fromSubJid = fromSubJid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getFromsystemno() {
		return fromsystemno;
	}

	public void setFromsystemno(int fromsystemno) {
		this.fromsystemno = fromsystemno;
	}

	public int getTosystemno() {
		return tosystemno;
	}

	public void setTosystemno(int tosystemno) {
		this.tosystemno = tosystemno;
	}

	public boolean isHaveDelete() {
		return isHaveDelete;
	}

	public void setHaveDelete(boolean isHaveDelete) {
		this.isHaveDelete = isHaveDelete;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in the order CREATOR reads them; a null headPhotoBytes is encoded by
	 * writeByteArray and comes back as null from createByteArray.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(type);
		parcel.writeString(content);
		parcel.writeString(time);
		parcel.writeString(fromSubJid);
		parcel.writeInt(msgType);
		parcel.writeString(fromUserFullName);
		parcel.writeByteArray(headPhotoBytes);
		parcel.writeInt(unReadedCount);
		// Each boolean is wrapped in a one-element array to match readBooleanArray on the reading
		// side.
		boolean[] bs = new boolean[1];
		bs[0] = isReaded;
		parcel.writeBooleanArray(bs);
		
		parcel.writeString(fromUserID);
		parcel.writeString(toUserID);
		parcel.writeString(sex);
		boolean[] isOnline = new boolean[1];
		isOnline[0] = online;
		parcel.writeBooleanArray(isOnline);
		parcel.writeString(msgId);
		
		parcel.writeInt(fromsystemno);
		parcel.writeInt(tosystemno);
		
		boolean[] isHaveDelete = new boolean[1];
		isHaveDelete[0] = this.isHaveDelete;
		parcel.writeBooleanArray(isHaveDelete);
		
	}

	/**
	 * Orders by time only when both times are non-null; if either is null the result is 0, so such
	 * a message sorts as equal to any other.
	 */
	@Override
	public int compareTo(DLIMMessage another) {
		if (this.getTime() != null && another.getTime() != null) {
			String format = null;
			String str1 = null;
			String str2 = null;
			// When both strings are 23 characters they are parsed with millisecond precision;
			// otherwise both are cut to their first 19 characters and parsed with a null format,
			// so a 23-character time compared with a 19-character one loses its milliseconds and
			// two times that differ only in milliseconds then compare as 0. A string shorter than
			// 19 characters makes substring throw.
			if (this.getTime().length() == another.getTime().length() && this.getTime().length() == 23) {
				str1 = this.getTime();
				str2 = another.getTime();
				format = "yyyy-MM-dd HH:mm:ss SSS";
			} else {
				str1 = this.getTime().substring(0, 19);
				str2 = another.getTime().substring(0, 19);
			}
			// Both strings go through DLDateUtil.str2Date with the same format, and the comparison
			// below needs both results to be non-null.
			Date date = DLDateUtil.str2Date(str1, format);
			Date date2 = DLDateUtil.str2Date(str2, format);
			if (date.before(date2)) {
				return -1;
			} else if (date2.before(date)) {
				return 1;
			} else {
				return 0;
			}
		}
		return 0;

	}

	/**
	 * Two messages are equal when their userId values match, with two nulls counting as equal
	 * under TextUtils.equals, and their effective system numbers match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof DLIMMessage) {
    		DLIMMessage other = (DLIMMessage) o;
    		// The effective system number is fromsystemno unless it is 0, in which case tosystemno
    		// is used; for example, fromsystemno 0 with tosystemno 7 on one side equals
    		// fromsystemno 7 with tosystemno 3 on the other when the userIds match.
    		int thisSystemNo = 0;
    		if(this.getFromsystemno()!=0){
    			thisSystemNo = this.getFromsystemno();
    		}else{
    			thisSystemNo = this.getTosystemno();
    		}
    		int otherSystemNo = 0;
    		if(other.getFromsystemno()!=0){
    			otherSystemNo = other.getFromsystemno();
    		}else{
    			otherSystemNo = other.getTosystemno();
    		}
    		return TextUtils.equals(this.getUserId(), other.getUserId()) && thisSystemNo == otherSystemNo;
    	} else {
    		return super.equals(o);
    	}
	}
}
