/*
 * Sends an emergency MMS to the stored urgent contacts, then shows a success or failure toast and
 * closes. onCreate schedules a -1 message, and its handling reads the contacts JSON and queues one
 * message per contact, 1200 ms apart; each message's what is the contact index and its obj the
 * cleaned number. Each such message builds a SendReq PDU with one text part and one part per image
 * path from the launching intent, and a new thread posts the bytes over HTTP through a proxy.
 * Worker threads report back through the same Handler with codes 5, 6 and 7, and the end array
 * marks which index decides the final toast.
 */
package com.belredor.wosafe.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.wosafe.R;
import com.belredor.wosafe.bean.Contacts;
import com.belredor.wosafe.util.MMSManager;
import com.belredor.wosafe.util.SPHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 发送彩信的界面
 */
@SuppressLint("HandlerLeak")
public class MMSActivity extends Activity implements Handler.Callback{

	/**
	 * Holds the most recently composed PDU; each contact's compose overwrites it, so a sending
	 * thread uses its own local copy instead.
	 */
	private byte[] mbytesToSend = null; // 彩信数据，pdu实例化到这
	/**
	 * Default only; sendMMMS overwrites it on every send with the value looked up by
	 * MMSManager.getMmscAndProxy.
	 */
	private static String mmscUrl = "http://mmsc.vnet.mobi"; // mmsc地址(彩信接收端)
	/**
	 * Default only; replaced together with mmscUrl in sendMMMS and used as the HTTP proxy host on
	 * port 80.
	 */
	private static String mmsProxy = "10.0.0.172";
	private static final String HDR__KEY_ACCEPT = "Accept";
	private static final String HDR_VALUE_ACCEPT = "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic";
	private static final String HDR_KEY_ACCEPT_LANGUAGE = "Accept-Language";
	/**
	 * Empty until sendMMMS sets it to "UTF-8" just before the header is added.
	 */
	private static String HDR_VALUE_ACCEPT_LANGUAGE = "";
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_mms);
        
    	// The Handler is built on the thread running onCreate, so background senders can post
    	// result codes that are then handled there.
    	handler = new Handler(this);
    	sp = SPHelper.make(getApplicationContext());
    	// The delay lets the layout show before sending starts; what -1 cannot clash with contact
    	// indexes, which start at 0.
    	handler.sendEmptyMessageDelayed(-1, 200);
    } 	
	
    private List<Contacts> phoneNumList;
	private int size;
	private String title;
	private String content;
	private String mmstitle;
	private String mmscontent;
	private ArrayList<String> listPath;
	private Handler handler;
	private SPHelper sp;
	/**
	 * One flag per contact index 0 to 4, matching the indexes handleMessage dispatches; only the
	 * slot of the last contact is set to 1.
	 */
	private int[] end = new int[5];
	
    private void sendMMs(){
		// MMmakePdu calls listPath.size(), so the launching intent must carry this extra.
		listPath = getIntent().getStringArrayListExtra("listPath");
		mmstitle = sp.getStringData("mmstitle", "");
		mmscontent = sp.getStringData("mmscontent", "");
		
		// An empty stored title replaces both title and content with defaults, even if a content
		// value was stored.
		if(mmstitle==null|| mmstitle.equals("")){
			mmstitle="紧急求救彩信";
			mmscontent="紧急求救彩信内容，定位有误";
		}
		// Missing coordinates read as 0.0 and a missing address as an empty string, so the title
		// always has the same layout.
		title=mmstitle+"-我的正受到侵害,我的位置:北纬"+sp.getFloatData("latitude", 0f)+"东经"+sp.getFloatData("longitude",0f)+","+sp.getStringData("address", "");
		content="我的生命正受到严重侵害,请速帮我报警,我正使用沃安全软件的紧急启动功能向你发彩信求救";
		
		String contactsPhoneNumListJson = sp.getStringData("urgent_contacts", "");
		Gson gson = new Gson();
		
		if(!"".equals(contactsPhoneNumListJson)) {
			phoneNumList = gson.fromJson(contactsPhoneNumListJson, new TypeToken<List<Contacts>>(){}.getType());
			// Gson builds the list from the JSON array; each entry's getStrNum() supplies the
			// number.
			size = phoneNumList.size();
			for (int i = 0; i < size; i++) {
				System.out.println("phoneNumList->"+phoneNumList.get(i).getStrNum());
				Message m = new Message();
				m.what=i;
				// Trims the number and strips all whitespace and hyphens, so "1 23-45 6" becomes
				// "123456".
				String phoneNumber=phoneNumList.get(i).getStrNum().trim().replaceAll("\\s", "").replaceAll("-", "");
				int simOperators=MMSManager.getSimOperators(this);
				int numberOperators=MMSManager.getNumberOperators(phoneNumber);
				System.out.println(simOperators+" - "+numberOperators);
				// For these three pairs of operator codes, arg1 becomes 1 and handleMessage sends
				// the fixed location title and content. Any other pair leaves arg1 at 0 and uses
				// the stored mmstitle and mmscontent.
				if(simOperators==3&&numberOperators==1||simOperators==2&&numberOperators==3||simOperators==2&&numberOperators==1){
					m.arg1=1;
				}
				m.obj=phoneNumber;
				// Spreads the sends out in time: contact 0 runs at once and contact 2 runs 2400 ms
				// after sendMMs.
				handler.sendMessageDelayed(m, i*1200);
			}
			// 标记最后一个联系人，其发送结果决定界面的结束提示
			end[size-1]=1;
		}else {
			Toast.makeText(this, "联系人读取有误！", Toast.LENGTH_LONG).show();
		}
	}

    private void MMmakePdu(final int index , String phoneNum, String subject, String mmsContent) { 
    	System.out.println(phoneNum+"-"+subject+"-"+mmsContent);
    	// Assembles one recipient's request: subject, first extracted address, text part and image
    	// parts, then encodes it.
    	SendReq sendReq = new SendReq(); 
    	// 设置彩信标题
    	EncodedStringValue[] sub = EncodedStringValue.extract(subject);
    	// Only the first extracted value is used as the subject.
    	if (sub != null && sub.length != 0) { 
    		sendReq.setSubject(sub[0]); 
    	} 
    	// 设置收件人
    	EncodedStringValue[] phoneNumbers = EncodedStringValue.extract(phoneNum); 
    	
    	if ((phoneNumbers != null) & (phoneNumbers.length != 0)) { 
    		sendReq.addTo(phoneNumbers[0]); 
    	} 

    	PduBody pduBody = new PduBody(); 
    	// 添加文字部分
    	PduPart partPdu = new PduPart(); 
    	partPdu.setCharset(CharacterSets.UTF_8); 
    	partPdu.setName("title".getBytes()); 
    	partPdu.setContentType("text/plain".getBytes()); 
    	System.out.println("contenttext->"+mmsContent);
    	// String.getBytes() uses the platform default charset, which on Android is UTF-8, matching
    	// the charset declared on the part.
    	partPdu.setData(mmsContent.getBytes()); 
    	pduBody.addPart(partPdu); 
    	int p_site = listPath.size(); // 附件数量
    	System.out.println("p_site->"+p_site);
    	for (int i = 0; i < p_site; i++) { 

    		PduPart partPdu1 = new PduPart(); 
    		partPdu1.setCharset(CharacterSets.UTF_8); 
    		// Attachments are named content0, content1 and so on and are always typed image/png.
    		// Each part carries a file URI rather than bytes.
    		partPdu1.setName(("content" + i).getBytes()); 
    		partPdu1.setContentType("image/png".getBytes()); 
    		partPdu1.setDataUri(Uri.parse("file://"+listPath.get(i))); 
    		System.out.println("彩信发送的图片："+"file://"+listPath.get(i));
    		pduBody.addPart(partPdu1); 
    	} 
    	sendReq.setBody(pduBody); 
    	PduComposer composer = new PduComposer(this, sendReq);
    	// PduComposer encodes the whole SendReq into the byte array that is posted as the HTTP
    	// body.
    	mbytesToSend = composer.make();
    	final byte[] pdu = mbytesToSend; // 本联系人的彩信，下一个联系人会改写mbytesToSend
    	// This check only logs; a null PDU is still handed to the sending thread.
    	if(mbytesToSend==null||mbytesToSend.equals(null)||mbytesToSend.equals("") ){
    		System.out.println("null null null null null null");
    	}
    	// The network call runs off the Handler's thread, and sendMMMS's return value is discarded
    	// here.
    	new Thread(new Runnable(){
			public void run(){
					sendMMMS(index,MMSActivity.this, pdu); 
				}
        	}).start(); 
    } 	
     
    //http post请求发彩信    
    private byte[] sendMMMS(int index,Context context, byte[] pdu) { 
        HttpClient httpClient = null; 
        
        // 获取mmscUrl和代理IP
        List<String> params = MMSManager.getMmscAndProxy(this);
        // The list from getMmscAndProxy must hold at least two entries: index 0 is the MMSC URL
        // and index 1 is the proxy host.
        Log.i("mmscUrl->","测试结果"+params.get(0));
        Log.i("mmsProxy->","测试结果"+params.get(1));
        mmscUrl=params.get(0);
        mmsProxy=params.get(1);
        HDR_VALUE_ACCEPT_LANGUAGE="UTF-8";
         
        if(mmscUrl == null){            
        	Log.i("mmsdbg", "发送2.5,抛出异常！！！");
        	// Code 5 tells handleMessage to show the failure toast and finish, whichever contact
        	// this was.
        	handler.sendEmptyMessage(5);
        	return new byte[0];
        }       
        try {                    
        	HttpHost proxy = new HttpHost(mmsProxy,80);
        	HttpParams httpParams = new BasicHttpParams();
        	httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        	// Sets a connection timeout of 100000 ms, which is 100 seconds. No socket read timeout
        	// is set.
        	HttpConnectionParams.setConnectionTimeout(httpParams, 100000);
        	httpClient = new DefaultHttpClient(httpParams);
        	HttpPost post = new HttpPost(mmscUrl);

            ByteArrayEntity entity = new ByteArrayEntity(pdu);
            entity.setContentType("application/vnd.wap.mms-message");
            
            post.setEntity(entity);
            post.addHeader(HDR__KEY_ACCEPT, HDR_VALUE_ACCEPT);
            post.addHeader(HDR_KEY_ACCEPT_LANGUAGE, HDR_VALUE_ACCEPT_LANGUAGE);            
            post.addHeader("user-agent","Mozilla/5.0(Linux;U;Android 2.1-update1;zh-cn;ZTE-C_N600/ZTE-C_N600V1.0.0B02;240*320;CTC/2.0)AppleWebkit/530.17(KHTML,like Gecko) Version/4.0 Mobile Safari/530.17");
            
            // Sets UTF-8 as the client's default content charset.
            HttpProtocolParams.setContentCharset(httpClient.getParams(), "UTF-8");
            
            // Execute the post            
            System.out.println("准备执行发送");
            HttpResponse response = httpClient.execute(post);
            System.out.println("执行发送结束， 等回执。。");
            StatusLine status = response.getStatusLine();
            Log.d("mmsdbg", "status " + status.getStatusCode());
            // For the last contact, a non-200 status posts 6 here. The thrown IOException then
            // lands in the generic catch below, which posts 6 for any index and returns an empty
            // array.
            if (status.getStatusCode() != HttpStatus.SC_OK) {              
            	Log.d("mmsdbg", "!200");
            	if(end[index]==1){
            		handler.sendEmptyMessage(6);
            	}
                throw new IOException("HTTP error: " + status.getReasonPhrase());            
            }     
            
            
            HttpEntity responseEntity = response.getEntity();   
            byte[] body = new byte[0];
            
            if (responseEntity != null) {
	            try {
	            	// The body is read only when the response states a positive length. A response
	            	// without one leaves body empty.
	            	if (responseEntity.getContentLength() > 0) {               
	            		body = new byte[(int) responseEntity.getContentLength()];                  
	            		DataInputStream dis = new DataInputStream(
	            				responseEntity.getContent());                
	            		try {                    
	            			dis.readFully(body);               
	            		} finally {                   
	            			try {                        
	            				dis.close();                  
	            				} catch(IOException e) {                       
	            					e.printStackTrace(); 
	            				}                
	            			}            
	            		}                
	            }finally{
	                if (responseEntity != null) {
	                    // consumeContent releases the response stream before the finally block
	                    // below shuts the connection manager down.
	                    responseEntity.consumeContent();
	                }
	            }
            }
            
            Log.d("mmsdbg", "result:" + new String(body,"UTF-8"));
            System.out.println("index->"+index);
            // Only the last contact's success posts 7 and closes the screen with the success
            // toast; earlier successes post nothing.
            if(end[index]==1){
            	handler.sendEmptyMessage(7);
            }
            System.out.println("成功！！"+new String(body,"UTF-8"));
            
            return body;
        } catch (IllegalStateException e) {        
        	e.printStackTrace();
        	// Unlike the non-200 path, every exception posts 6 for any index, so one failed
        	// contact finishes the activity.
        	handler.sendEmptyMessage(6);
            return new byte[0];        
        } catch (IllegalArgumentException e) {        
        	e.printStackTrace();
        	handler.sendEmptyMessage(6);
            return new byte[0];        
        } catch (SocketException e) {       
        	e.printStackTrace();
        	handler.sendEmptyMessage(6);
            return new byte[0];        
        } catch (Exception e) {            
        	e.printStackTrace();
        	handler.sendEmptyMessage(6);
            return new byte[0];        
        } finally {
        	if (httpClient != null) {
        		// Each send builds its own client, so shutting its connection manager down here
        		// closes only this request's connections.
        		httpClient.getConnectionManager().shutdown();
        	}
        }
    } 

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the Handler's thread for the start code -1, contact indexes 0 to 4 and result
		// codes 5 to 7.
		System.out.println("msg---"+msg.obj);
		switch (msg.what) {
		case -1:
			sendMMs();
			break;
		case 0:
			// arg1 set to 1 by sendMMs selects the fixed location title and content; 0 selects the
			// stored title and content. The index passed on lets sendMMMS check end[index].
			if(msg.arg1==0){
				MMmakePdu(0, (String)msg.obj, mmstitle, mmscontent);
			}else{
				MMmakePdu(0, (String)msg.obj, title, content);
			}
			break;
		case 1:
			if(msg.arg1==0){
				MMmakePdu(1, (String)msg.obj, mmstitle, mmscontent);
			}else{
				MMmakePdu(1, (String)msg.obj, title, content);
			}
			break;
		case 2:
			if(msg.arg1==0){
				MMmakePdu(2, (String)msg.obj, mmstitle, mmscontent);
			}else{
				MMmakePdu(2, (String)msg.obj, title, content);
			}
			break;
		case 3:
			if(msg.arg1==0){
				MMmakePdu(3, (String)msg.obj, mmstitle, mmscontent);
			}else{
				MMmakePdu(3, (String)msg.obj, title, content);
			}
			break;
		case 4:
			if(msg.arg1==0){
				MMmakePdu(4, (String)msg.obj, mmstitle, mmscontent);
			}else{
				MMmakePdu(4, (String)msg.obj, title, content);
			}
			break;
		case 5:
			Toast.makeText(MMSActivity.this, "紧急彩信发送失败！", Toast.LENGTH_LONG).show();
			finish();
			break;
		case 6:
			Toast.makeText(MMSActivity.this, "紧急彩信发送失败！", Toast.LENGTH_LONG).show();
			finish();
			break;
		case 7:
			Toast.makeText(MMSActivity.this, "紧急彩信发送成功！", Toast.LENGTH_LONG).show();
			finish();
			break;

		default:
			break;
		}
		// Returning false also passes the message to the Handler's own handleMessage.
		return false;
	}	

}
