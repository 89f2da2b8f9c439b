/*
 * Keeps the phone's contact store in step with a contact list held by a server, and also carries
 * the HTTP code used to fetch and upload that list. getPeople reads every raw contact into Person
 * objects. The three sync methods merge a local list and an online list by exact name, writing to
 * the phone through insertPerson and updatePerson and adding server-bound entries to the caller's
 * online list. Each merge step reports to the Handler given at construction through setProgress,
 * checks the shared running flag so that stopSyn can end it early, and leaves a summary in result.
 * post writes a multipart form request by hand over a plain or TLS socket, and getOnlinePeopleData
 * opens a GET stream.
 */
package com.dorratra.module.oa.support.web.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.support.web.util.BASE64Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ContactProvider {
	/**
	 * Supplies the ContentResolver for every contact read and write in this class.
	 */
	Context context;
	
    /**
     * Summary text set at the end of each sync method, holding the counts of overwritten and added
     * contacts. It is written even when a sync was stopped part way, so the counts then cover only
     * the work already done.
     */
    String result;
    /**
     * Tested by every loop in the three sync methods. Once stopSyn clears it, each loop ends at
     * its next test, and later syncs on this instance do no work.
     */
    boolean running = true;
    
    public static final int synchronNoReplace = 2;
    public static final int synchronForLocal = 1;
    public static final int synchronForOnline = 0;
    
    /**
     * Receives one progress Message per contact step from setProgress.
     */
    Handler handler;
    
    /**
     * 构造方法
     * @param handler  //　用以更新操作进度
     * @param context  //  上下文
     */
    public ContactProvider(Handler handler, Context context) {
	   this.context = context;
	   this.handler = handler;
	}
    
    /**
     * 停止同步
     */
    public void stopSyn()
    {
       // Only changes the flag. A sync that is running stops when its loop next tests the flag, so
       // a contact write already under way still completes.
       running = false;
    }
    
    /**
     *   插入联系人
     * @param person     //  联系人
     * @param rawContactsId  //  联系人ID
     */
    public void insertPerson(Person person, long rawContactsId)
	{
		try 
		{
	      // All rows for this contact are collected first and written by one applyBatch at the
	      // end. If building them throws, for example on a null field from a getter, the catch
	      // below handles it before anything reaches the provider.
	      ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	      
	      //为联系人添加姓名
	      operations.add(ContentProviderOperation
	      .newInsert(ContactsContract.Data.CONTENT_URI)
	      .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId)
	      .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
	      .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, person.getName()).build());
	      
	      //为联系人添加所属群组
	      operations.add(ContentProviderOperation
	      .newInsert(ContactsContract.Data.CONTENT_URI)
	      .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId)
	      .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
	      .withValue(ContactsContract.CommonDataKinds.Note.NOTE, person.getGroup()).build());
	      
	      //为联系人添加工作单位
	      operations.add(ContentProviderOperation
	      .newInsert(ContactsContract.Data.CONTENT_URI)
       	  .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId)
       	  .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
       	  .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, person.getCompany())
       	  .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
       	  .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, person.getJob()).build());
	      
	      //为联系人添加工作电话
	      String[] workPhone = person.getWorkPhone().split(",");
	      // Each field holds several numbers joined by commas, and every piece becomes its own
	      // Phone row, so "123,456" gives two work rows. An empty string splits into one empty
	      // piece, so it still produces one row with an empty number.
	      for(int i = 0; i < workPhone.length; i++)
	      operations.add(ContentProviderOperation
	       	  .newInsert(ContactsContract.Data.CONTENT_URI)
	       	  .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId)
	       	  .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
	       	  .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, workPhone[i])
	       	  .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
	      
	      //为联系人添加家庭电话
	      String[] homePhone = person.getHomePhone().split(",");
	      // Home numbers are tagged TYPE_HOME so that getPeople can sort them back into the home
	      // field.
	      for(int i = 0; i < homePhone.length; i++)
	      operations.add(ContentProviderOperation
       	  .newInsert(ContactsContract.Data.CONTENT_URI)
       	  .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId)
       	  .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
       	  .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, homePhone[i])
       	  .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
	      
	      //为联系人添加手机号
	      String[] handset = person.getHandset().split(",");
	      // Mobile numbers use TYPE_MOBILE, which getPeople maps back to the handset field.
	      for(int i = 0; i < handset.length; i++)
	      operations.add(ContentProviderOperation
	      	  .newInsert(ContactsContract.Data.CONTENT_URI)
	      	  .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId)
	       	  .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
	       	  .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, handset[i])
	       	  .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
	      
	      //为联系人添加传真
	      String[] fax = person.getFax().split(",");
	      // Fax numbers are stored as Phone rows of TYPE_FAX_WORK, the only fax type that
	      // getPeople reads back.
	      for(int i = 0; i < fax.length; i++)
	      operations.add(ContentProviderOperation
	   	  .newInsert(ContactsContract.Data.CONTENT_URI)
	   	  .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId)
	   	  .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
	   	  .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fax[i])
	   	  .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK).build());
	
	      //为联系人添加邮箱
     	  String[] email = person.getEmail().split(",");
     	  // Addresses are split in the same way and tagged TYPE_MOBILE. getPeople collects every
     	  // Email row whatever its type.
     	  for(int i = 0; i < email.length; i++)
          operations.add(ContentProviderOperation
          .newInsert(ContactsContract.Data.CONTENT_URI)
          .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId)
          .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
          .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email[i])
          .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE).build());
          // Runs once, after all the loops, because each for statement above has only its add call
          // as its body.
          context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);//执行手机中的批量提交
		}
		catch(Exception e)
		{
			// Failures are only printed, so the caller cannot tell whether the rows were written.
			e.printStackTrace();
		}
	}
	/**
   	 * 插入人员联系方式
     * @param person
	 */
	public void insertPerson(Person person)
	{
		try 
		{
		   //将此联系人信息插入联系人名单中
		   ContentValues values = new ContentValues();
		   ContentResolver contentResovler = context.getContentResolver();
	       // An empty ContentValues creates a bare raw contact. The provider returns its URI, and
	       // the last segment of that URI is the new id.
	       Uri uri = contentResovler.insert(RawContacts.CONTENT_URI, values);
	       
	       long rawContactsId = ContentUris.parseId(uri);
	       
	       //  将联系人ID(rawContactsId)赋给此联系人
	       person.setRawContactsId(rawContactsId);
	    	
	       //将联系人中的联系方式等信息插入联系人的其它表中
	       insertPerson(person, rawContactsId);}
	       catch(Exception e)
	       {
	    	   // A failure in the data batch is caught inside insertPerson(person, id), so the raw
	    	   // contact created above then stays without detail rows.
	    	   e.printStackTrace();
	       }
	}
	
	/**
	 *  更改联系人信息
	 * @param rawContactsId   联系人ID
	 * @param person  联系人
	 */
	public void updatePerson(long rawContactsId, Person person)
	{
		// Holds one delete condition per data kind, joined with OR, so a single delete call
		// removes all five kinds for this raw contact.
		StringBuilder where = new StringBuilder();
		
		//删除姓名
		buildDeleteWhile(where,rawContactsId,StructuredName.CONTENT_ITEM_TYPE);
		
		//删除群组
		buildDeleteWhile(where,rawContactsId,Note.CONTENT_ITEM_TYPE);
		
		//删除工作单位
		buildDeleteWhile(where,rawContactsId,Organization.CONTENT_ITEM_TYPE);
		
		//删除电话	
		buildDeleteWhile(where,rawContactsId,Phone.CONTENT_ITEM_TYPE);
		
		//删除邮箱
		buildDeleteWhile(where,rawContactsId,Email.CONTENT_ITEM_TYPE);
		
		//执行上面的删除命令
		context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, where.toString(), null);
	
		// The replacement rows are written only after the delete, and data kinds not listed above
		// keep their rows. Unlike insertPerson, the delete has no try block, so its exceptions
		// reach the caller.
		insertPerson(person,rawContactsId);
	}
	
 
	/**
	 * Appends one condition in parentheses, with OR in front when the builder already holds one.
	 * For id 7 and the name type, the first call gives (raw_contact_id=7 AND
	 * mimetype='vnd.android.cursor.item/name').
	 */
	private void buildDeleteWhile(StringBuilder builder, long rawContactsId, String type)
	{
		if(builder.length() > 0)
			builder.append(" OR ");
		builder.append("(");
		builder.append(Data.RAW_CONTACT_ID+"="+rawContactsId);
		builder.append(" AND "+Data.MIMETYPE+"='");
		builder.append(type);
		builder.append("')");
	}
	
	/**
	 *  本机上联系人覆盖服务器上联系人
	 * @param offLinePeopleList    本机联系人列表
	 * @param onlinePeopleList   网络联系人列表
	 */
	public void synchronContactForOnline(List<Person> offLinePeopleList, List<Person> onlinePeopleList)
	{
		// The progress total is the number of distinct names across both lists. When names are
		// unique within each list, this equals the number of setProgress calls made below.
		int peopleCount = getPeopleCount(offLinePeopleList,onlinePeopleList);
		int progressCount = 0,sameOnLinePeopleCount = 0;
		int deposePeopleCount = 0;
		int targetPeopleCount = 0;
		List<Person> deposePeopleList = new ArrayList<Person>();
		// Working copy of the online list. Matched entries are removed from it, so each online
		// entry pairs with at most one local entry, and whatever is left afterwards exists only on
		// the server. Local entries added to onlinePeopleList below never enter this copy, so they
		// are never matched again.
		deposePeopleList.addAll(onlinePeopleList);
		
		for(int offlineIndex = 0; offlineIndex < offLinePeopleList.size() && running; offlineIndex++)
		{
			boolean finded = false;
			Person offlinePerson = offLinePeopleList.get(offlineIndex);
			for(int onlineIndex = 0; onlineIndex < deposePeopleList.size() && running; onlineIndex++)
			{
				Person onlinePerson = deposePeopleList.get(onlineIndex);
				// Matching uses the exact, case-sensitive name only, and the first remaining
				// online entry with that name wins.
				if(offlinePerson.getName().equals(onlinePerson.getName()))
				{
					// The local person is handed to the online entry through setPerson, so the
					// caller's online list now holds the local data for this name.
					onlinePerson.setPerson(offlinePerson);
					// The removal during the scan is followed by break, so the shifted indices are
					// never used.
					deposePeopleList.remove(onlinePerson);
					finded = true;
					sameOnLinePeopleCount++;
					setProgress(++progressCount,peopleCount,offlinePerson.name);
					break;
				}
			}
			if(!finded && running)
			{
				setProgress(++progressCount,peopleCount,offlinePerson.name);
				// Adds to the caller's list, which is how a local-only contact becomes part of
				// what goes to the server.
				onlinePeopleList.add(offlinePerson);
				targetPeopleCount++;
			}
		}
		for(int deposeIndex = 0; deposeIndex < deposePeopleList.size() && running; deposeIndex++)
		{
			Person deposePerson = deposePeopleList.get(deposeIndex);
			// Online-only contacts are written to the phone as new raw contacts, each with its own
			// insert and batch.
			insertPerson(deposePerson);
			deposePeopleCount++;
			setProgress(++progressCount,peopleCount,deposePerson.name);
		}
		// For example, local {A, B} and online {B, C} give 1 overwritten (B), 1 added online (A)
		// and 1 added locally (C), with progress steps 1 to 3 of 3.
		result = "服务器上覆盖了" + sameOnLinePeopleCount + "个联系人\r\n服务器上添加了" + targetPeopleCount + "个联系人\r\n本机添加了" + deposePeopleCount + "个联系人"; 
	}
	
	/**
	 *  服务器上联系人覆盖本地上联系人
	 * @param onLinePeopleList   网络联系人列表
	 * @param offLinePeopleList    本机联系人列表
	 */
	public void synchronContactForLocal(List<Person> onLinePeopleList, List<Person> offLinePeopleList)
	{
		int peopleCount = getPeopleCount(onLinePeopleList,offLinePeopleList);
		int progressCount = 0,sameOnLinePeopleCount = 0;
		int deposePeopleCount = 0;
		int targetPeopleCount = 0;
		List<Person> deposePeopleList = new ArrayList<Person>();
		// Copy of the local list from which matched entries are removed. What remains afterwards
		// is local-only and goes into the server-bound list.
		deposePeopleList.addAll(offLinePeopleList);
		
		for(int onlineIndex = 0; onlineIndex < onLinePeopleList.size() && running; onlineIndex++)
		{
			boolean finded = false;
			Person onlinePerson = onLinePeopleList.get(onlineIndex);
			for(int offlineIndex = 0; offlineIndex < deposePeopleList.size() && running; offlineIndex++)
			{
				Person offlinePerson = deposePeopleList.get(offlineIndex);
				if(onlinePerson.getName().equals(offlinePerson.getName()))
				{
					// The local contact keeps its raw contact id, while its name, note,
					// organization, phone and email rows are replaced with the online data.
					updatePerson(offlinePerson.getRawContactsId(),onlinePerson);
					deposePeopleList.remove(offlinePerson);
					finded = true;
					sameOnLinePeopleCount++;
					setProgress(++progressCount,peopleCount,onlinePerson.name);
					break;
				}
			}
			if(!finded && running)
			{ 
				// An online contact with no local namesake gets a new raw contact, and
				// insertPerson also stores the new id on that Person.
				insertPerson(onlinePerson);
				deposePeopleCount++;
				setProgress(++progressCount,peopleCount,onlinePerson.name);
			}
		}
		for(int deposeIndex = 0; deposeIndex < deposePeopleList.size() && running; deposeIndex++)
		{
			Person deposePerson = deposePeopleList.get(deposeIndex);
			// Local-only contacts are added to the caller's online list rather than uploaded here.
			onLinePeopleList.add(deposePerson);
			targetPeopleCount++;
			setProgress(++progressCount,peopleCount,deposePerson.name);
		}
		result = "本机覆盖了" + sameOnLinePeopleCount + "个联系人\r\n服务器上添加了" + targetPeopleCount + "个联系人\r\n本机添加了" + deposePeopleCount + "个联系人"; 
	}
	/**
	 *   统计两个列表中不重名的联系人总数
	 * @param offlinePeopleList
	 * @param onlinePeopleList
	 * @return 不重名的联系人数
	 */
	private int getPeopleCount(List<Person> offlinePeopleList, List<Person> onlinePeopleList)
	{
		int oldLessPersonCount = 0;
		
		// The map serves as a set of names, so a name found in both lists, or repeated in one,
		// counts once. For [A, B] and [B, C, C] the size is 3. Entries whose name is null share
		// one null key and count as one.
		HashMap<String, String> nameMap = new HashMap<String, String>();
		
		for(int newIndex = 0; newIndex < offlinePeopleList.size(); newIndex++)
		{	
			nameMap.put(offlinePeopleList.get(newIndex).getName(), offlinePeopleList.get(newIndex).getName());
		}
		for(int oldIndex = 0; oldIndex < onlinePeopleList.size(); oldIndex++)
		{
			nameMap.put(onlinePeopleList.get(oldIndex).getName(),onlinePeopleList.get(oldIndex).getName());
		}
		oldLessPersonCount = nameMap.size();
		return oldLessPersonCount;
	}
	/**
	 *  不覆盖，双方只互相添加对方没有的联系人
	 * @param offLinePeopleList
	 * @param onLinePeopleList
	 */
	public void synchronContactNoReplace(List<Person> offLinePeopleList, List<Person> onLinePeopleList)
	{
		// Unlike the two overwrite modes, a matched name changes nothing on either side; it is
		// only dropped from both working copies.
		int peopleCount = getPeopleCount(offLinePeopleList,onLinePeopleList);
		int sameOnLinePeopleCount = 0;
		int deposePeopleCount = 0;
		int targetPeopleCount = 0;
		List<Person> deposePeopleList = new ArrayList<Person>();
		// Both lists are copied because entries are removed from the copies while scanning. The
		// caller's onlinePeopleList is only added to.
		deposePeopleList.addAll(offLinePeopleList);
		
		List<Person> deposePeopleList1 = new ArrayList<Person>();
		deposePeopleList1.addAll(onLinePeopleList);
		// Stays 0 throughout, so the search below and the final insert loop both begin at the
		// start of the online copy.
		int k = 0;
		for(int newIndex = 0; newIndex < deposePeopleList.size() && running; newIndex++)
		{	
			String string = null;
			int oldBreakIndex = 0;
			
			Person newPerson = deposePeopleList.get(newIndex);
			
			// Finds the first online entry with this local name and records its index and the
			// name.
			for(int oldIndex = k; oldIndex < deposePeopleList1.size() && running; oldIndex++)
			{
				Person oldPerson = deposePeopleList1.get(oldIndex);
				if(newPerson.getName().equals(oldPerson.getName()))
				{
					oldBreakIndex = oldIndex;
					string = newPerson.getName();
					break;
				}
			}
			if(string != null && running)
			{
				// Removes every online entry that has the matched name, starting from the first
				// hit, with one progress step per removed entry.
				for(int oldIndex = oldBreakIndex; oldIndex < deposePeopleList1.size() && running; oldIndex++)
				{
					Person oldPerson = deposePeopleList1.get(oldIndex);
					if(oldPerson.getName().equals(string))
					{
						deposePeopleList1.remove(oldPerson);
						oldIndex--; // the next entry moved into this index
						setProgress(++sameOnLinePeopleCount,peopleCount,newPerson.name);
					}
				}
			}
			
			if(string == null && running)
			{
				// A name absent online is added to the server-bound list. The local entry stays in
				// the copy, and the index moves on.
				onLinePeopleList.add(newPerson);
				targetPeopleCount++;
				setProgress(++sameOnLinePeopleCount,peopleCount,newPerson.name);
			}
			else if(running &&string != null)
			{
				// Removes the current local entry and any later local entries with the same name,
				// so duplicates are not handled again.
				for(int oldIndex = newIndex; oldIndex < deposePeopleList.size(); oldIndex++)
				{
					Person newPerson1 = deposePeopleList.get(oldIndex);
					if(newPerson1.getName().equals(string))
					{
						deposePeopleList.remove(newPerson1);
						oldIndex--; // the next entry moved into this index
					}
				}
				// The entry at newIndex was removed, so stepping back makes the loop's increment
				// land on the entry that shifted into this slot.
				newIndex--;
			}
		}

		// Whatever is left in the online copy has no local namesake and is inserted on the phone.
		for(int oldIndex = k; oldIndex < deposePeopleList1.size() && running; oldIndex++)
		{
			Person oldPerson = deposePeopleList1.get(oldIndex);
			insertPerson(oldPerson);
			deposePeopleCount++;
			setProgress(++sameOnLinePeopleCount,peopleCount,oldPerson.name);
		}
		// For example, local [A, A, B] and online [A, C]: both local A entries and the online A
		// are dropped (progress 1), B is added online (2) and C is inserted locally (3). That
		// gives 1 added on the server and 1 added on the phone.
		result = "服务器上添加了" + targetPeopleCount + "个联系人\r\n本机添加了" + deposePeopleCount + "个联系人"; 
	}
	
	/**
	 * 将本地联系人信息上传到服务器
	 * @param url
	 * @param data
	 */
	private void postOnlinePeopleData(String url, String data)
	{
		try
		{
			// The list text is Base64-encoded from its default-charset bytes and sent with the
			// session key as two multipart fields. The reply from post is discarded, and any
			// failure is only printed.
			Map<String, String> map = new HashMap<String, String>();		
			map.put("sessionstr", CommUtil.getSessionKey());
			BASE64Encoder base64 = new BASE64Encoder();
			map.put("onlinePeople", base64.encode(data.getBytes()));
			post(url,map);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 *   从网上获取联系人信息
	 * @param url
	 */
	private InputStream getOnlinePeopleData(String url)
	{
		HttpURLConnection httpUrlConnection = null;
		InputStream inputStream = null;
		try
		{
			//要从服务器中获取的文件的URL地址
			
			URL url1 = new URL(url);
			// The cast holds for http and https URLs. For other schemes, the ClassCastException is
			// caught below and null is returned.
			httpUrlConnection = (HttpURLConnection )url1.openConnection();		
			// Only the connect phase is limited to 5 seconds. Reads use the connection's default
			// timeout.
			httpUrlConnection.setConnectTimeout(5*1000);
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			httpUrlConnection.setRequestProperty("Accept-Language", "zh-CN");
			httpUrlConnection.setRequestProperty("Referer", url);
			httpUrlConnection.setRequestProperty("Charset", "UTF-8");
			httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.connect();		
							
		    // A stream is returned only for status 200 with a declared positive length. Any other
		    // status, a missing Content-Length (-1), or an exception all give null, so callers
		    // must check for it.
		    if (httpUrlConnection.getResponseCode()==200)
		    {
		    	 //根据响应获取文件大小
		    	int filesize = httpUrlConnection.getContentLength();
		    	
		    	if (filesize<=0)
		    	{
		    		// Thrown and caught within this method, so it only turns an unknown length
		    		// into a null return.
		    		throw new RuntimeException("Unkown file size ");
		    	}
		    	// The connection is left open here because the caller still reads from this
		    	// stream.
		    	inputStream = httpUrlConnection.getInputStream();
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	    return inputStream;
	}
	/**
	 * 得到手机上所有的人员信息
	 * @return
	 */
	public List<Person> getPeople()
	{
		List<Person> all = new ArrayList<Person>();
		// Walks every raw contact id, then queries that contact's data rows. The MIME type of each
		// row decides which Person field it fills.
		Cursor rawContactCur = context.getContentResolver().query(RawContacts.CONTENT_URI,
	    		new String[]{RawContacts._ID},null,null,null);
		while (rawContactCur.moveToNext())
		{
			// Accumulators for one contact. Numbers of the same kind are joined with commas, the
			// format that insertPerson splits on.
			StringBuilder workPhones = new StringBuilder();
			StringBuilder homePhones = new StringBuilder();
			StringBuilder handsets = new StringBuilder();
			StringBuilder fax = new StringBuilder();
			StringBuilder email = new StringBuilder();
			Person person = new Person();
			person.setRawContactsId(rawContactCur.getLong(0));
			Cursor cur = context.getContentResolver().query(Data.CONTENT_URI,
	    			null,Data.RAW_CONTACT_ID+"="+ person.getRawContactsId(),null,null);
	    	while (cur.moveToNext())
	    	{
	    		String type = cur.getString(cur.getColumnIndex(Data.MIMETYPE));
	    		// DATA1 holds the number for Phone rows, the address for Email rows, and the
	    		// display name, note text or company for the other kinds.
	    		int phoneColumnIndex = cur.getColumnIndex(Data.DATA1);
	    		if(type.equals(StructuredName.CONTENT_ITEM_TYPE))
	    		{
	    			person.setName(cur.getString(cur.getColumnIndex(Data.DATA1)));
	    		}
	    		// This chain is separate from the name test above. A name row fails all of its
	    		// branches, so each row is handled once.
	    		if(type.equals(Note.CONTENT_ITEM_TYPE))
	 
	    			person.setGroup(cur.getString(cur.getColumnIndex(Data.DATA1)));
	    		else if(type.equals(Organization.CONTENT_ITEM_TYPE))
	    		{
	    			int companyIndex = cur.getColumnIndex(Data.DATA1);
	    			// DATA4 is the column behind Organization.TITLE, which insertPerson fills with
	    			// the job.
	    			int jobIndex = cur.getColumnIndex(Data.DATA4);
	    			person.setCompany(cur.getString(companyIndex));
	    			person.setJob(cur.getString(jobIndex));
	    		}
	    		else if(type.equals(Phone.CONTENT_ITEM_TYPE))
	    		{
    				// Only mobile, home, work and work-fax types are kept; other phone types reach
    				// default and are dropped.
    				switch(cur.getInt(cur.getColumnIndex(Phone.TYPE)))
	    			{
	    			   	case Phone.TYPE_MOBILE:
	    			   	{
	    			   		if(handsets.length() > 0)	handsets.append(",");
	    			   		handsets.append(cur.getString(phoneColumnIndex));
	    			   	}
	    			   	break;
	    			   	case Phone.TYPE_HOME:
	    			   	{
	    			   		if(homePhones.length() > 0)	homePhones.append(",");
	    			   		homePhones.append(cur.getString(phoneColumnIndex));
	    			   	}
	    			   	break;
	    			   	case Phone.TYPE_WORK:
	    			   	{
	    			   		if(workPhones.length() > 0)	workPhones.append(",");
	    			   		workPhones.append(cur.getString(phoneColumnIndex));
	    			   	}
	    			   	break;
	    			   	case Phone.TYPE_FAX_WORK:
	    			   	{
	    			   		if(fax.length() > 0)	fax.append(",");
	    			   		fax.append(cur.getString(phoneColumnIndex));
	    			   	}
	    			   	break;
	    			   	default :
		    			break;
	    			}
	    		}
	    		else if(type.equals(Email.CONTENT_ITEM_TYPE))
	    		{
	    			int emailColumnIndex = cur.getColumnIndex(Data.DATA1);
	    			if(email.length() > 0)	email.append(",");
	    			email.append(cur.getString(emailColumnIndex));
	    		}
	    		// The joined strings are copied into the Person again after every row, so each
	    		// field holds all values seen so far. Kinds with no rows leave the field as Person
	    		// sets it by default.
	    		if(workPhones.length() > 0)
	    		{
	    			person.setWorkPhone(workPhones.toString());
	    		}
	    		if(homePhones.length() > 0)
	    		{
	    			person.setHomePhone(homePhones.toString());
	    		}
	    		if(handsets.length() > 0)
	    		{
	    			person.setHandset(handsets.toString());
	    		}
	    		if(fax.length() > 0)
	    		{
	    			person.setFax(fax.toString());
	    		}
	    		if(email.length() > 0)
	    		{
	    			person.setEmail(email.toString());
	    		}
	    	}
	    	cur.close();
	    	// Raw contacts with no name or an empty name are skipped, because the sync methods
	    	// match contacts by name.
	    	if(person.getName() != null && !person.getName().equals(""))
	    		all.add(person);
	    }
	    rawContactCur.close();
	    return all;
	}
	/**
	 *   用于向服务器传输联系人信息
	 * @param actionUrl 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String post(String actionUrl, Map<String, String> params)
			throws Exception {
		
		//BOUNDARY主要用来区分边界
		final String BOUNDARY = "---------------------------7da2137580612";
		
		//POST表示提交类型，还有GET
		final String TYPE = "POST";
		
		//contentBody用来存放要提交的东西
		StringBuilder contentBody = new StringBuilder();
		
		Map.Entry<String, String> entry;
		   //解析params
		if (params != null) 
		{
			//这个循环是用来拼接contentBody的
			for (Iterator<Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) 
			{
				entry=it.next();
				// Each parameter becomes one part: a line of two dashes plus BOUNDARY, a
				// Content-Disposition header, a blank line, the raw value, then CRLF.
				contentBody.append("--");
				contentBody.append(BOUNDARY);
				contentBody.append("\r\n");
				contentBody.append("Content-Disposition: form-data;"
						+ " name=\"" + entry.getKey() + "\"" + "\r\n" + "\r\n");
				contentBody.append(entry.getValue());
				contentBody.append("\r\n");			
			}
		}
			
		//正文长度加上结束符长度
		int contentLength = contentBody.toString().getBytes().length + "-----------------------------7da2137580612--\r\n".getBytes().length;
		
		//解析目标地址
		URL url = new URL(actionUrl);
	
		//服务端口，HTTP服务默认都是80，HTTPS服务默认都是443
		int port = (url.getPort() == -1 ? ("https".equalsIgnoreCase(url.getProtocol()) ? 443 : 80) : url.getPort());
	
		//Socket指的是底层链接，HTTP协议就是建立在上面的。
		Socket socket = openSocket(url, port);		
		
		OutputStream outStream = socket.getOutputStream();
	
		//请求行
		String requestmethod = TYPE + " " + url.getPath()+ " " + "HTTP/1.1" + "\r\n";
		// Only the path goes into the request line, so any query string in actionUrl is not sent.
		outStream.write(requestmethod.getBytes());
	
		//告诉它要接受的东西，其实就是客户端具体能够接受的文件类型
		String accept = "Accept: "
				+ "image/gif, image/jpeg, image/pjpeg, image/pjpeg, "
				+ "application/x-shockwave-flash, application/xaml+xml, "
				+ "application/vnd.ms-xpsdocument, application/x-ms-xbap, "
				+ "application/x-ms-application, application/vnd.ms-excel, "
				+ "application/vnd.ms-powerpoint, application/msword, "
				+ "*/*" + "\r\n";
		
		outStream.write(accept.getBytes());
	
		//告诉服务器可以接收的语言
		String language = "Accept-Language: zh-CN" + "\r\n";
		
		outStream.write(language.getBytes());
	
		// 正文为multipart表单，并指定各段之间的分隔边界
		String contenttype = "Content-Type: multipart/form-data; "
				+ "boundary=" + BOUNDARY + "\r\n";
		outStream.write(contenttype.getBytes());
	
		// 请求正文的总长度
		String contentlength = "Content-Length: " + contentLength + "\r\n";
		// Must equal the byte count of the body and the closing line written below. Otherwise the
		// server reads too little or waits for more.
		outStream.write(contentlength.getBytes());
	
		// 应答后关闭连接, 应答读到流尾为止
		String connection = "Connection: " + "close" + "\r\n";
		// Asking the server to close after replying lets the reader below take the body as
		// everything up to the end of the stream.
		outStream.write(connection.getBytes());
	
		// 请求包的来源主机
		String host = "Host: "+ url.getHost() + ":"+ port + "\r\n";
		// Host always states the port, including the defaults 80 and 443.
		outStream.write(host.getBytes());
	
		// 请求头和消息正文之间有一行空白
		outStream.write("\r\n".getBytes());
	
		// contentBody就是我们的消息正文，即要发送的参数
		outStream.write(contentBody.toString().getBytes());
	
		// 写入结束符，表示数据段的结束
		outStream.write("-----------------------------7da2137580612--\r\n".getBytes());
		// Sends the whole request; nothing is read before this flush.
		outStream.flush();
					
		// isClosed reports only a close made on this side, so null is returned only if the socket
		// was closed locally.
		if ( socket.isClosed()) {
		    return null;
		}
			
		// 读取服务器的应答: 跳过状态行和头, 返回正文
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		String line;
		// Consumes the status line and headers up to the first empty line. The status code is not
		// checked, so an error page body is returned just like a success.
		while ((line = reader.readLine()) != null && line.length() > 0) {
		}
		StringBuilder response = new StringBuilder();
		char[] buffer = new char[1024];
		// Reads until the server closes the connection, as Connection: close asked. Chunked or
		// otherwise encoded bodies are returned as received.
		for (int len; (len = reader.read(buffer)) != -1;) {
			response.append(buffer, 0, len);
		}
		// Closing a socket's output stream also closes the socket itself.
		outStream.close();
		socket.close();
		return response.toString();
	}
	
	private Socket openSocket(URL url, int port) throws IOException
	{
		// For https, the TLS handshake runs first so the session holds the peer certificates. The
		// platform's default hostname verifier then checks them against the URL host.
		if ("https".equalsIgnoreCase(url.getProtocol()))
		{
			SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(url.getHost(), port);
			sslSocket.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(url.getHost(), sslSocket.getSession()))
			{
				// Closed before throwing, so a rejected connection does not stay open.
				sslSocket.close();
				throw new SSLPeerUnverifiedException(url.getHost());
			}
			return sslSocket;
		}
		// Plain HTTP resolves the host and connects without TLS.
		return new Socket(InetAddress.getByName(url.getHost()), port);
	}
	
	private void setProgress(int add, int count, String string)
	{
		// A what value of 0 marks a progress update. The bundle carries the contact name, the
		// total from getPeopleCount and the current step number.
		Message msg=new Message();
		msg.what=0;
  	    Bundle data=new Bundle();
  	    data.putString("userName", string);
  	    data.putInt("count", count);
  	    data.putInt("addtion", add);
		msg.setData(data);
	    handler.sendMessage(msg);
	    try {
			// Blocks the calling thread for 50 ms per step, so a sync of 200 contacts spends about
			// 10 seconds in these pauses. An interruption is swallowed.
			Thread.sleep(50);
		} catch (Exception e) {
		}
	}
}
