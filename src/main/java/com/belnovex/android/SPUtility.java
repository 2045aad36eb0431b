/*
 * Keeps app settings in the default SharedPreferences and a device registration record in an XML
 * file under the app's files directory, all reached through a lazily created singleton. The put,
 * get, has and remove methods wrap SharedPreferences with synchronous commits. The XML methods
 * read the file held in xmlFile through loadDocument, change the DOM, and rewrite the whole file
 * through saveDocument. Records are grouped first by an element named after the package, then by
 * APP elements told apart by their key attribute. initStorage or getXmlFile must run before any
 * XML read, or loadDocument has no file and returns null. Static helpers format dates, read the
 * timezone offset, look up a country number and unescape received text.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class SPUtility {


	/**
	 * Created on the first getInstance call; the Context passed then fixes the preferences and
	 * paths for every later caller.
	 */
	private static SPUtility instance = null;
	private SharedPreferences prefs;

	private final String storageDir;
	private final String xmlPath;
	/**
	 * Null until initStorage or getXmlFile runs; loadDocument reads it directly, so an unset value
	 * makes every XML read come back empty.
	 */
	private File xmlFile;

	protected static SPUtility getInstance(Context context) {
		// Later calls ignore their Context argument and return the instance built from the first
		// one.
		if (instance == null) {
			instance = new SPUtility(context);
		}
		return instance;

	}
	
	private SPUtility(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The record holds the push token, so it stays in the app's own storage.
		storageDir = context.getFilesDir().getAbsolutePath() + "/.BelnoVex/";
		// storageDir ends with a slash, so the file name is joined without adding one.
		xmlPath = storageDir+"belnoVex.xml";
	}

	/**
	 * This method is used to format a date
	 * 
	 * @param expIn
	 *            Input date format
	 * @param expOut
	 *            Output date format
	 * @param dateIn
	 *            Date to format
	 * @return Formatted date
	 */
	protected static String formatDate(String expIn, String expOut, String dateIn) {

		SimpleDateFormat sdf;
		// The same pattern string serves parsing and a second formatter serves output, so expIn
		// must describe dateIn exactly or the parse fails.
		try {
			sdf = new SimpleDateFormat(expIn);
			Date date = sdf.parse(dateIn);
			sdf = new SimpleDateFormat(expOut);			
			return sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only when parsing fails; callers get an empty string rather than null or an
		// exception.
		return "";

	}

	/**
	 * This method is used to convert received text for new line and slash
	 * 
	 * @param str
	 *            The string
	 * @return The Converted string
	 */
	protected static String unescapeMarkup(String str) {
		// These are literal replacements, so the backslash target is a single backslash character;
		// a null str throws NullPointerException here.
		str = str.replace("<br>", "\n");
		str = str.replace("<bs>", "\\");
		str = str.replace("<quat>", "\"");

		return str;
	}

	/**
	 * This method is used to get the timezone in minutes.
	 * 
	 * @return Minutes for timezone.
	 */
	protected static int getTimezoneOffsetMinutes() {

		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		// The offset is taken at the current instant, so daylight saving time in effect now is
		// included.
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

		// Integer division to minutes truncates toward zero; for example 19800000 ms gives 330 and
		// -18000000 ms gives -300.
		offsetInMillis = offsetInMillis / 60000;

		return offsetInMillis;

	}



	/**
	 * This method is used to get the number of the current country.
	 * 
	 * @return Country number, or -1 if not found.
	 */
	protected static int getCountryNumber() {

		int countryPhoneCode = -1;
		try {
			String country = Locale.getDefault().getCountry();
			JSONArray jsonArray = BelnoVexCountryCode.getCountryCodes();

			JSONObject jsonObj;
			// Locale.getCountry gives an empty string when no country is set, which matches
			// neither branch and leaves -1.
			if (country.trim().length() == 2) {
				// The loop does not stop on a match, so the last table entry whose two-letter code
				// matches wins; an entry without cd_num yields 0 through optInt.
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = (JSONObject) jsonArray.get(i);
					String countryCode2 = jsonObj.optString("cd_2");

					if (country.trim().equals(countryCode2)) {
						countryPhoneCode = jsonObj.optInt("cd_num");
					}
				}
			} else if (country.trim().length() == 3) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = (JSONObject) jsonArray.get(i);
					String countryCode3 = jsonObj.optString("cd_3");

					if (country.trim().equals(countryCode3)) {
						countryPhoneCode = jsonObj.optInt("cd_num");
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return countryPhoneCode;
	}
	/**
	 * This method is used to store data into SharedPreference.
	 * 
	 * @param key
	 *            The string
	 * @param value
	 *            The value (Integer, Boolean or String)
	 */
	protected final void putPreference(String key, Object value) {

		// Blank keys and null values are dropped silently with no write.
		if (key == null || key.trim().equals(""))
			return;		
		if (value == null)
			return;	

		if(value instanceof Integer) {
			// commit writes synchronously and its boolean result is ignored.
			prefs.edit().putInt(key, (Integer) value).commit();
		} else if(value instanceof Boolean) {
			prefs.edit().putBoolean(key, (Boolean) value).commit();
		} else {
			// Any type other than Integer or Boolean must be a String, otherwise this cast throws
			// ClassCastException.
			prefs.edit().putString(key, (String) value).commit();
		}

	}



	/**
	 * This method is used to get data from SharedPreference.
	 * 
	 * @param key
	 *            The string
	 * @return string
	 */
	protected final String getPreference(String key) {

		// A missing key yields an empty string, so callers cannot tell an absent key from a stored
		// empty value.
		return prefs.getString(key, "");

	}

	/**
	 * This method is used to get data from SharedPreference.
	 * 
	 * @param key
	 *            The string
	 * @param defaultValue
	 *            The default value
	 * @return boolean
	 */
	protected final boolean getBooleanPreference(String key, boolean defaultValue) {

		return prefs.getBoolean(key, defaultValue);

	}

	/**
	 * This method is used to get whether a key is available in SharedPreference.
	 * 
	 * @param key
	 *            The string
	 * @return isData in SharedPreference
	 */
	protected final boolean hasPreference(String key) {

		return prefs.contains(key);

	}
	/**
	 * This method is used remove an entry from SharedPreference.
	 * 
	 * @param key
	 *            The string
	 */
	protected final void removePreference(String key) {

		prefs.edit().remove(key).commit();	
		// Logs whether the key is still present after the commit, which should print false.
		GCMConstants.showLog("saving pref "+prefs.contains(key));
	}


	protected ArrayList getDeviceTags() {

		// Tags are stored as a single comma-separated string, for example "a,b" becomes the list
		// [a, b].
		String savedTags = getPreference("DEVICE_TAG");
		if (TextUtils.isEmpty(savedTags)) {
			return new ArrayList();
		} else {
			// String.split drops trailing empty pieces, so "a,b," also gives [a, b], while an
			// empty middle piece such as "a,,b" stays as an empty string.
			return new ArrayList<String>(Arrays.asList(savedTags
					.split(",")));
		}

	}
	/**
	 * This method is used to get the application package name.
	 * 
	 * @param context
	 *            The application context
	 * @return Package name of application.
	 */
	protected String getAppPackageName(Context context) {

		String appName = context.getPackageName();
		if (appName == null) {
			// A null package name is replaced by the literal text "null", which then becomes an
			// XML tag name in saveAppRecord.
			appName = "null";
		}
		return appName;

	}

	/**
	 * This method is used to get the name of the device.
	 * 
	 * @return model name of device
	 */
	protected String getDeviceModel() {

		return android.os.Build.MODEL;

	}

	/**
	 * This method is used to get the OS release version.
	 * 
	 * @return release version of the OS
	 */
	protected String getOsVersion() {

		return Build.VERSION.RELEASE;

	}
	/**
	 * Builds a label such as a VERSION_CODES constant name followed by the numeric API level, used
	 * for the OS element of the record.
	 */
	private String getApiLevelName(){
	    String osName = null;
	    try {
	        Field fields[] = Build.VERSION_CODES.class.getFields();
	        for ( Field field : fields ) {
	            String fieldName = field.getName();
	            // The fields are static, so the object argument is ignored; a field that is not an
	            // int throws and sends control to the catch, which reports unknown.
	            int fieldValue = field.getInt(new Object());

	            // Several constants can share one value, and because the loop keeps going,
	            // whichever matching field comes last in the reflected array supplies the name.
	            if (fieldValue == Build.VERSION.SDK_INT) {
	                osName = fieldName + "(API level " + Build.VERSION.SDK_INT +")";
	            }
	        }
	    } catch (Exception e) {
	        osName = "unknown(API level " + Build.VERSION.SDK_INT +")";
	    }
	    if(TextUtils.isEmpty(osName))
	    	osName = "unknown(API level " + Build.VERSION.SDK_INT +")";
	    return osName;
	}
	protected void initStorage(Context context){
		File dir = new File(storageDir);
		if(!dir.exists()){
			// mkdir creates only the last directory, relying on the files directory already
			// existing; its result is not checked.
			dir.mkdir();
		}
		 // Points xmlFile at the record file without creating it; saveAppRecord creates it on
		 // first write.
		 xmlFile = new File(xmlPath);

	}
	protected File getXmlFile(){
		if(xmlFile == null)
		 xmlFile = new File(xmlPath);
		return xmlFile;
	}
	/**
	 * Writes or refreshes the record for appKey under this package, holding IDX, TOKEN, MODEL, OS
	 * (API level label) and SDK (release string).
	 */
	protected void saveAppRecord(Context context, String appKey, String indexVal, String token){
		String packageName;

		try{
			packageName = getAppPackageName(context);

			String devModel = getDeviceModel();
			String andVer = getApiLevelName();
			String andsdk = getOsVersion();

			FileOutputStream fstream;
			XmlSerializer serializer;
			StringWriter writer;
			File file = getXmlFile();
			// A missing or zero-length file is built from scratch with the serializer; any other
			// file is parsed and edited as a DOM.
			if(!file.isFile() || file.length() == 0){
				file.createNewFile();
				fstream = new FileOutputStream(file);

				serializer = Xml.newSerializer();
				writer = new StringWriter();
				serializer.setOutput(writer);
				// Encoding is left null and standalone is set true; the indent feature is set
				// after startDocument, before the first tag.
				serializer.startDocument(null, true);
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				serializer.startTag(null, "belnovex");
				// The package name is used directly as an element name, so the record is nested as
				// belnovex, then package, then APP.
				serializer.startTag(null, packageName);
				serializer.startTag(null, "APP");
				serializer.attribute("", "key", appKey);
				serializer.startTag(null, "IDX");
				serializer.text(indexVal);
				serializer.endTag(null, "IDX");

				serializer.startTag(null, "TOKEN");
				serializer.text(token);	
				serializer.endTag(null, "TOKEN");

				serializer.startTag(null, "MODEL");
				serializer.text(devModel);	
				serializer.endTag(null, "MODEL");

				serializer.startTag(null, "OS");
				serializer.text(andVer);	
				serializer.endTag(null, "OS");

				serializer.startTag(null, "SDK");
				serializer.text(andsdk);	
				serializer.endTag(null, "SDK");
				serializer.endTag(null, "APP");
				serializer.endTag(null, packageName);

				serializer.endTag(null, "belnovex");	
				serializer.endDocument();
				serializer.flush();
				// getBytes uses the platform default charset, UTF-8 on Android, to write what the
				// StringWriter collected.
				fstream.write(writer.toString().getBytes());
				fstream.close();
			}else{
				// If the file exists but fails to parse, doc is null and the next call throws a
				// NullPointerException that the outer catch swallows, so nothing is saved.
				Document doc = loadDocument();

				NodeList nodes;
				NodeList nList;

				Element parentElement;
				Element appElement;
				Element TOKEN;
				Element idxElement;
				Element MODEL;
				Element OS;
				Element SDK;

				Node child ;
				nodes = doc.getElementsByTagName(packageName);
				child = nodes.item(0);
				if (child != null && packageName.equals(child.getNodeName())) {
					// Whitespace text nodes count as children, so a package element holding only
					// whitespace goes to the update branch instead, where no key matches and a new
					// APP is appended.
					if(child.getChildNodes().getLength() == 0){
						parentElement = doc.getDocumentElement();
						nList = parentElement.getElementsByTagName(packageName);

						appElement = doc.createElement("APP");
						appElement.setAttribute("key", appKey);

						idxElement = doc.createElement("IDX");
						idxElement.appendChild(doc.createTextNode(indexVal));
						TOKEN = doc.createElement("TOKEN");
						TOKEN.appendChild(doc.createTextNode(token));
						MODEL = doc.createElement("MODEL");
						MODEL.appendChild(doc.createTextNode(devModel));
						OS = doc.createElement("OS");
						OS.appendChild(doc.createTextNode(andVer));
						SDK = doc.createElement("SDK");
						SDK.appendChild(doc.createTextNode(andsdk));
						appElement.appendChild(idxElement);
						appElement.appendChild(TOKEN);
						appElement.appendChild(MODEL);
						appElement.appendChild(OS);
						appElement.appendChild(SDK);
						// Appends to the first package element found; the parent was just
						// confirmed to exist through child.
						nList.item(0).appendChild(appElement);
						saveDocument(doc,file);
						return;
					}
					else{
						try{
							// Overwrites the matching APP's child texts in place; false means no
							// APP has this key yet, so a new one is added below.
							boolean isUpdated = updateAppRecord(packageName,appKey,indexVal,token,devModel,andVer, andsdk,doc);
							if(! isUpdated){
								parentElement = doc.getDocumentElement();
								nList = parentElement.getElementsByTagName(packageName);

								appElement = doc.createElement("APP");
								appElement.setAttribute("key", appKey);

								idxElement = doc.createElement("IDX");
								idxElement.appendChild(doc.createTextNode(indexVal));
								TOKEN = doc.createElement("TOKEN");
								TOKEN.appendChild(doc.createTextNode(token));
								MODEL = doc.createElement("MODEL");
								MODEL.appendChild(doc.createTextNode(devModel));
								OS = doc.createElement("OS");
								OS.appendChild(doc.createTextNode(andVer));
								SDK = doc.createElement("SDK");
								SDK.appendChild(doc.createTextNode(andsdk));
								appElement.appendChild(idxElement);
								appElement.appendChild(TOKEN);
								appElement.appendChild(MODEL);
								appElement.appendChild(OS);
								appElement.appendChild(SDK);
								nList.item(0).appendChild(appElement);

							}
						}catch(NullPointerException e){			
							e.printStackTrace();
						}

						// Saved even when the update threw, so any edits made before the exception
						// are written.
						saveDocument(doc,file);
						return;
					}	
				} else {
					// no entry for this package yet: add a new package element
					parentElement = doc.getDocumentElement();
					// Reached when no element carries this package name, so a fresh package
					// element with one APP is added under the root.
					Element packageElement = doc.createElement(packageName);

					appElement = doc.createElement("APP");
					appElement.setAttribute("key", appKey);

					idxElement = doc.createElement("IDX");
					idxElement.appendChild(doc.createTextNode(indexVal));
					TOKEN = doc.createElement("TOKEN");
					TOKEN.appendChild(doc.createTextNode(token));
					MODEL = doc.createElement("MODEL");
					MODEL.appendChild(doc.createTextNode(devModel));
					OS = doc.createElement("OS");
					OS.appendChild(doc.createTextNode(andVer));
					SDK = doc.createElement("SDK");
					SDK.appendChild(doc.createTextNode(andsdk));
					appElement.appendChild(idxElement);
					appElement.appendChild(TOKEN);
					appElement.appendChild(MODEL);
					appElement.appendChild(OS);
					appElement.appendChild(SDK);
					packageElement.appendChild(appElement);
					parentElement.appendChild(packageElement);
					saveDocument(doc,xmlFile);
					return;
				}


			}

		}catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Deletes the first APP under this package whose key attribute equals appKey and rewrites the
	 * file; with no match the file is left untouched.
	 */
	protected void removeAppRecord(Context context, String appKey){

		String packageName;

		Node child ;
		NodeList nList;
		Document doc ;

		packageName = getAppPackageName(context);

		doc = loadDocument();
		// Both a missing file and a parse failure give null here, making the removal a no-op.
		if(doc == null) return;
		try{
			child = doc.getElementsByTagName(packageName).item(0);
			if (child != null && packageName.equals(child.getNodeName())) {
				nList = child.getChildNodes();				
				for (int i = 0; i < nList.getLength(); i++) {
					Node element = nList.item(i);
					if("APP".equals(element.getNodeName())){
						if(element.getAttributes() != null){
							// An APP without a key attribute makes getNamedItem return null, and
							// the resulting NullPointerException ends the search without saving.
							if(appKey.equals(element.getAttributes().getNamedItem("key").getNodeValue())){
								// Returning right after the removal avoids walking a child list
								// that just shrank.
								element.getParentNode().removeChild(element);
								saveDocument(doc,xmlFile);
								return;
							}
						}
					}
				}
			}			

		}catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	protected Document loadDocument(){
		Document doc = null;
		try{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// A zero-length file is not parsed and yields null, as does any parse error.
			if(xmlFile.length() != 0){
				doc = docBuilder.parse(xmlFile);
			}

		}
		catch(ParserConfigurationException e){
			GCMConstants.showLog(e.toString());
		}catch(SAXException e){
			GCMConstants.showLog(e.toString());
		}catch(IOException  e){
			GCMConstants.showLog(e.toString());
		}catch(Throwable th){
			// any other failure leaves the document null
		}
		return doc;		
	}
	/**
	 * Serializes the whole DOM over the given file with default transformer settings, so earlier
	 * indentation is not kept for new nodes; errors are only printed.
	 */
	protected void saveDocument(Document doc, File file)	
	{
		try
		{
			DOMSource domSource = new DOMSource(doc);

			TransformerFactory tf = TransformerFactory.newInstance();
			javax.xml.transform.Transformer transformer;

			transformer = tf.newTransformer();
			transformer.transform(domSource, new StreamResult(file));
		}
		catch(TransformerConfigurationException tce)
		{
			tce.printStackTrace();
		}
		catch (TransformerException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Changes only the DOM passed in and does not save; the caller must call saveDocument
	 * afterwards.
	 */
	protected boolean updateAppRecord(String packageName, String appKey,String indexVal,String token,String devModel,String andVer, String andsdk,Document doc){
		NodeList nList2 ;
		NodeList dupList;
		Node child ;
		Node element;
		boolean isUpdated =false;
		try{
			child = doc.getElementsByTagName(packageName).item(0);
			if (child != null && packageName.equals(child.getNodeName())) {	
				nList2 = child.getChildNodes();
				for (int i = 0; i < nList2.getLength(); i++) {
					element = nList2.item(i);
					if("APP".equals(element.getNodeName())){
						if(element.getAttributes() != null){
							GCMConstants.showLog( "check xml appkey : "+element.getAttributes().getNamedItem("key").getNodeValue());
							// Only the first APP with a matching key is changed; IDX, TOKEN,
							// MODEL, OS and SDK that are missing from it are not created.
							if(element.getAttributes().getNamedItem("key").getNodeValue().equals(appKey)){
								dupList = element.getChildNodes();
								for (int j = 0; j < dupList.getLength(); j++) {
									Node childElement = dupList.item(j);
									if("IDX".equals(childElement.getNodeName())){
										childElement.setTextContent(indexVal);
									}else if("TOKEN".equals(childElement.getNodeName())){
										childElement.setTextContent(token);
									}else if("MODEL".equals(childElement.getNodeName())){
										childElement.setTextContent(devModel);
									}else if("OS".equals(childElement.getNodeName())){
										childElement.setTextContent(andVer);
									}else if("SDK".equals(childElement.getNodeName())){
										childElement.setTextContent(andsdk);
									}
								}
								isUpdated = true;
								break;
							}
						
						}
					}
				}
			}			
			

		}catch (NullPointerException e) {
			// A key-less APP element lands here, and the method then reports no update even if an
			// earlier element was changed.
			isUpdated = false;
			e.printStackTrace();
		}

		return isUpdated;

	}
	/**
	 * Looks up data in this package's record. With param PACKAGE it returns the package element
	 * name if present. With actionValue 3 it returns appKey when an APP with that key exists. With
	 * actionValue 4 it returns the text of the child named param in that APP. Otherwise it returns
	 * an empty string.
	 */
	protected String findXmlValue(Context context, String appKey, String param, int actionValue){
		String packageName,rValue;
		rValue = "";

		Node child ;
		NodeList nList;
		NodeList nList2 ;
		Document doc ;

		packageName = getAppPackageName(context);

		doc = loadDocument();
		if(doc == null) return "";
		try{
			child = doc.getElementsByTagName(packageName).item(0);
			// Checked before the package match, so PACKAGE works with any actionValue and appKey
			// is not used.
			if(param.equals("PACKAGE")){
				if (child != null) {
					rValue = child.getNodeName();
				}
			}else{
				if (child != null && packageName.equals(child.getNodeName())) {
					nList = child.getChildNodes();	
					outer:
						for (int i = 0; i < nList.getLength(); i++) {
							Node element = nList.item(i);
							if("APP".equals(element.getNodeName())){		

								if(actionValue == 3){
									if(element.getAttributes() != null){
										if(appKey.equals(element.getAttributes().getNamedItem("key").getNodeValue())){

											return element.getAttributes().getNamedItem("key").getNodeValue();
										}
									}
								}else{
									nList2 = element.getChildNodes();
									for (int j = 0; j < nList2.getLength(); j++) {
										Node childElement = nList2.item(j);
										// Children with no text content are skipped before their
										// names are compared.
										if(childElement.getTextContent() == null)
											continue;
										if(param.equals(childElement.getNodeName())){
											if(actionValue == 4){
												// For example findXmlValue(ctx, "k1", "TOKEN", 4)
												// returns the TOKEN text of the APP whose key is k1.
												if(appKey.equals(element.getAttributes().getNamedItem("key").getNodeValue())) {
													rValue = childElement.getTextContent();
													// Jumps to the next APP, so if several APP elements
													// share the key, the last one's value is returned.
													continue outer;
												}
											}
										}
									}
								}

							}
						}

				}	
			}

		}catch (NullPointerException e) {
			e.printStackTrace();
		}

		return rValue;
	}

	protected boolean isValidInput(String strIn)
	{
		// Null or empty input is rejected before the substring checks.
		if (TextUtils.isEmpty(strIn))
			return false;
		boolean bValid = true;
		String[] sInvalid  = {  
				"<!--",
				"-->",
				"\"",
				"'",
				"  //sValid = sValid.replaceAll(\"\\%)",
				"/*",
				"*/",
				"%00",
				"&"
		};

		// Returns false as soon as any listed substring appears anywhere in the input, for example
		// any ampersand or single quote.
		for (String sInv:sInvalid){
			if (strIn.contains(sInv)){
				bValid = false;
				break;
			}
		}

		return bValid;
	}
	/**
	 * This method is used to remove Escape sequence(<,>,&,",') from the XML string.
	 * 
	 * @param str
	 * 			The String.
	 * @return String
	 * 			The converted string.
	 */

	protected static String unescapeXml(String str)
	{
		// Null and empty input come back unchanged, unlike unescapeMarkup, which fails on null.
		if(TextUtils.isEmpty(str)) return str ;
		str = str.replaceAll("&lt;", "<");
		str = str.replaceAll("&gt;", ">");
		str = str.replaceAll("&quot;", "\"");
		str = str.replaceAll("&#039;", "'");
		// The ampersand entity is decoded after the others, so "&amp;lt;" becomes the text "&lt;"
		// and not "<".
		str = str.replaceAll("&amp;", "&");
		str = str.replaceAll("<br>", "\n");
		// replaceAll treats backslashes in the replacement as escapes, so four source backslashes
		// produce a single backslash in the result.
		str = str.replaceAll("<bs>", "\\\\");
		str = str.replaceAll("<quat>", "\"");
		return str;
	}
}
