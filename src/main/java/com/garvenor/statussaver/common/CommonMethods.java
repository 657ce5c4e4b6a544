/*
 * Pulls sender and group names out of chat title lines, normalises phone numbers, and looks up
 * contact numbers, the app version and country tables. The class holds no fields, so each method
 * works only on its arguments and calls can come in any order. trimNumber is the shared number
 * normaliser: returnList runs it over every phone number of a matching contact, and
 * convertNumberForWhatsapp runs it before fixing the country prefix. getRegionCode searches the
 * table that setUpCountryCodes rebuilds on each call, so its result depends on that table's order.
 */
package com.garvenor.statussaver.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import com.garvenor.statussaver.entity.ChatEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CommonMethods {
	
	/**
	 * Cuts a title line down to the name, first removing everything from " (" on and then
	 * everything from the first ":" on. Example: "Alice (2 messages): hi" gives "Alice", and "Bob:
	 * hello" gives "Bob". A null line throws NullPointerException at the trim.
	 */
	public String senderName(String nameLine)
	{
		nameLine = nameLine.trim();
		
		String orignalName = nameLine;
		if(orignalName.contains("("))
		{
			// The split needs a space before "(", so in "Alice(2)" nothing is cut and the whole
			// string stays.
			String[] contactArray = orignalName.split(" \\(", 2);
			orignalName = contactArray[0].trim();
		}
		
		if(orignalName.contains(":"))
		{
			String[] contactArray = orignalName.split(":", 2);
			orignalName = contactArray[0].trim();
		}
		
		return orignalName;
	}
	
	/**
	 * Splits a line into a name and, where found, group details on the returned ChatEntity. The
	 * group fields are set only when one of the rules below fires, and otherwise keep the entity's
	 * defaults.
	 */
	public ChatEntity trimDetails(String sName)
	{	
		ChatEntity chatObject = new ChatEntity();
		
		String[]contactArray;
		
		sName = sName.trim();
		
		String orignalName = sName;
		
		if(orignalName.contains(":"))
		{
			contactArray = orignalName.split(":", 2);	
			orignalName = contactArray[0].trim();
			String afterColon = contactArray[1].trim();
			// Text after the first colon counts as group text only if it has two or more
			// characters and the name before the colon has no parentheses. Example: "Family: hi
			// there" gives name "Family", flag "Y" and group text "hi there", while "Family: k"
			// and "Al (2): hi" set no group fields.
			if(!"".equals(afterColon) && afterColon.length()!=1)
			{
				if(!orignalName.contains("(") && !orignalName.contains(")"))
				{
					chatObject.setGroupFlag("Y");
					chatObject.setGroupText(contactArray[1].trim());
				}
			}
			
		}
		
		// In "Alice @ Friends", the part after the first "@" becomes the name and the part before
		// it becomes the group text, giving name "Friends" and group text "Alice". This overwrites
		// any group text set by the colon rule. An "@" with nothing after it changes nothing.
		if(orignalName.contains("@"))
		{
			contactArray = orignalName.split("@", 2);
			
			if(!"".equals(contactArray[1].trim()))
			{
				orignalName = contactArray[1].trim();
				chatObject.setGroupFlag("Y");
				chatObject.setGroupText(contactArray[0].trim());
			}
		}
		
		// Same " (" cut as senderName, done last so it applies to whichever name the rules above
		// picked.
		if(orignalName.contains("("))
		{
			contactArray = orignalName.split(" \\(", 2);
			orignalName = contactArray[0].trim();
		}
		
		chatObject.setOriginalName(orignalName);
		return chatObject;
	}
	
	/**
	 * Removes spaces, hyphens and parentheses, then leading zeros, then at most one stray
	 * non-digit at each end, keeping a leading "+". Example: "0 (98) 765-4321" gives "987654321",
	 * and "+1 555-010" gives "+1555010". If nothing is left, as with "000" or "--", the charAt
	 * calls throw StringIndexOutOfBoundsException, which callers must handle. A null input throws
	 * at the trim.
	 */
	public String trimNumber(String number)
	{
		number = number.trim();
		
		String orignalName = number;
		
		ArrayList<String> arrayList = new ArrayList<String>();
		
		if(orignalName.contains(" "))
		{
			orignalName = orignalName.replace(" ", "");
		}
		if(orignalName.contains("-"))
		{
			orignalName = orignalName.replace("-", "");
		}
		if(orignalName.contains("("))
		{
			orignalName = orignalName.replace("(", "");
		}
		if(orignalName.contains(")"))
		{
			orignalName = orignalName.replace(")", "");
		}
		
		// Zeros are stripped only at the very start, so a number beginning "+0" keeps its zeros
		// because "+" comes first.
		while(orignalName.charAt(0) == '0')
		{
			orignalName = orignalName.substring(1,  orignalName.length());
		}
		
		// Only one leading character is dropped, so "#*123" keeps "*123".
		if(orignalName.charAt(0)!="+".charAt(0))
		{
			int firstDigit = Character.digit(orignalName.charAt(0), 10);
			if (firstDigit == -1) {
				orignalName = orignalName.substring(1, orignalName.length());
			}
		}
		
		// As at the front, only one trailing non-digit is removed. An input such as "#", emptied
		// by the step above, throws here.
		int lastDigit = Character.digit(orignalName.charAt(orignalName.length()-1), 10);
		if (lastDigit == -1) {
			orignalName = orignalName.substring(0, orignalName.length()-1);
		}
		
		return orignalName;
	}
	
	/**
	 * Collects the distinct normalised phone numbers of every contact in cursor whose display name
	 * equals contactName, ignoring case. Several contacts with the same name all add to the one
	 * list. The method closes the given cursor, so the caller must not use it afterwards. A null
	 * or empty cursor, a null contactName or no match gives an empty list.
	 */
	public ArrayList<String> returnList(ContentResolver cr,Cursor cursor, String contactName)
	{
		Cursor phoneCursor = null;
		
		ArrayList<String> arrayList = new ArrayList<String>();
		
		int length = (cursor!=null) ?cursor.getCount():0;
		
		
		String id;
		String name;
		String phoneNo;
		int hasPhone;
		if (length > 0) {
	    	
		    while (cursor!=null && cursor.moveToNext()) {
		    	id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		        
		        name = cursor.getString(cursor.getColumnIndex(   ContactsContract.Contacts.DISPLAY_NAME));
		        
		        if(contactName!=null && contactName.equalsIgnoreCase(name))
		        {
		        	hasPhone = cursor.getInt(cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER));
		        	if (hasPhone > 0) {
		        		
		        		String selection = null;
		        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
		                    selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
		                    
		                    // Phone rows are limited to the matched contact by binding its _ID as
		                    // the selection argument.
		                    phoneCursor = cr.query(
		                    		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,selection, new String[]{ id}, null);
		                }
		        		
		        		while (phoneCursor.moveToNext()) {
	       				 	phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	       				 	// A number with nothing left after normalising makes trimNumber throw; it is skipped.
	       				 	try {
	       				 		phoneNo = trimNumber(phoneNo);
	       				 	} catch (StringIndexOutOfBoundsException e) {
	       				 		continue;
	       				 	}
	       				 	// The duplicate check runs on normalised numbers, so "98765-43210" and
	       				 	// "9876543210" are kept once.
	       				 	boolean contains = false;
	       				 	for (String s : arrayList) {
	       				 		if (s.equals(phoneNo)) {
	       				 			contains = true;
	       				 			break;
	       				 		}
	       				 	}
	       				 	if(!contains)
	       				 		arrayList.add(phoneNo);
	        			}
	       				// Each phone cursor is closed once its rows are read, before the next
	       				// contact row is checked.
	       				phoneCursor.close();
	       				
		        	}
		        }
		    }
		}
	    
	    if(cursor!=null) {
		    cursor.close();
		}
	    
	    return arrayList;
	}

	
	/**
	 * Returns a digits-only number: after trimNumber, any "+" is removed, and a number with no "+"
	 * gets "91" in front, the code of the India entry in setUpCountryCodes. Example: "+44 20 7946"
	 * gives "44207946", and "098765 43210" gives "919876543210". Exceptions from trimNumber reach
	 * the caller.
	 */
	public String convertNumberForWhatsapp(String waNumber)
	{
		String newNumber = trimNumber(waNumber);
		
		if(newNumber.contains("+"))
			newNumber = newNumber.replace("+", "");
		else
			newNumber = "91"+newNumber;
			
		return newNumber;
	}
	
	/**
	 * Reads the versionName of the activity's own package. If the package manager cannot find the
	 * package, the error is only logged and "" is returned.
	 */
	public String GetAppVersion(Activity activity) {
		 String versionName = "";
		 try {
			 versionName = activity.getPackageManager().getPackageInfo(
					 activity.getPackageName(), 0).versionName;
		 } 
		 catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		 }
		 	return versionName;
		 }

	/**
	 * Example: ("Bob", "hi") gives "( Recover message ) Bob : hi".
	 */
	public String buildMessage(String fromName,String innerMessage)
	{
		return "( Recover message ) "+fromName+" : "+innerMessage;
	}

	/**
	 * Lists each distinct, non-empty country name from the device's available locales, named in
	 * the default locale's language and sorted ignoring case. Several locales can share a country,
	 * so the contains check keeps only one copy of each name.
	 */
	public ArrayList<String> returnContryNames() {
	    Locale[] locales = Locale.getAvailableLocales();
	    ArrayList<String> countries = new ArrayList<String>();
	    for (Locale locale : locales) {
	 String country = locale.getDisplayCountry();


	        if (country.length() > 0 && !countries.contains(country)) {
	            countries.add(country);
	        }
	    }
	    Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
	    return countries;

	}
	
	/**
	 * Builds a new list on each call, with entries of the form "Country name,+code", mostly in
	 * alphabetical order by name. Several entries share a code, such as "+1", "+7" and "+44", and
	 * getRegionCode relies on the order in which they appear. No name contains a comma, so
	 * splitting an entry at its first comma always separates the name from the code.
	 */
	public ArrayList<String> setUpCountryCodes()
	{
		ArrayList<String> arrayList = new ArrayList<String>();
		 arrayList.add("Afghanistan,+93");
		 arrayList.add("Albania,+355");
		 arrayList.add("Algeria,+213");
		 arrayList.add("American Samoa,+1");
		 arrayList.add("Andorra,+376");
		 arrayList.add("Angola,+244");
		 arrayList.add("Anguilla,+1");
		 arrayList.add("Antigua & Barbuda,+1");
		 arrayList.add("Argentina,+54");
		 arrayList.add("Armenia,+374");
		 arrayList.add("Aruba,+297");
		 arrayList.add("Ascension Island,+247");
		 arrayList.add("Australia,+61");
		 arrayList.add("Austria,+43");
		 arrayList.add("Azerbaijan,+994");
		 arrayList.add("Bahamas,+1");
		 arrayList.add("Bahrain,+973");
		 arrayList.add("Bangladesh,+880");
		 arrayList.add("Barbados,+1");
		 arrayList.add("Belarus,+375");
		 arrayList.add("Belgium,+32");
		 arrayList.add("Belize,+501");
		 arrayList.add("Benin,+229");
		 arrayList.add("Bermuda,+1");
		 arrayList.add("Bhutan,+975");
		 arrayList.add("Bolivia,+591");
		 arrayList.add("Bosnia & Herzegovina,+387");
		 arrayList.add("Botswana,+267");
		 arrayList.add("Brazil,+55");
		 arrayList.add("British Indian Ocean Territory,+246");
		 arrayList.add("British Virgin Islands,+1");
		 arrayList.add("Brunei,+673");
		 arrayList.add("Bulgaria,+359");
		 arrayList.add("Burkina Faso,+226");
		 arrayList.add("Burundi,+257");
		 arrayList.add("Cambodia,+855");
		 arrayList.add("Cameroon,+237");
		 arrayList.add("Canada,+1");
		 arrayList.add("Cape Verde,+238");
		 arrayList.add("Caribbean Netherlands,+599");
		 arrayList.add("Cayman Islands,+1");
		 arrayList.add("Central African Republic,+236");
		 arrayList.add("Chad,+235");
		 arrayList.add("Chile,+56");
		 arrayList.add("China," + "+" + "86");
		 arrayList.add("Christmas Island,+61");
		 arrayList.add("Cocos (Keeling) Islands,+61");
		 arrayList.add("Colombia,+57");
		 arrayList.add("Comoros,+269");
		 arrayList.add("Congo(DRC),+243");
		 arrayList.add("Congo(Republic),+242");
		 arrayList.add("Cook Islands,+682");
		 arrayList.add("Costa Rica,+506");
		 arrayList.add("Croatia,+385");
		 arrayList.add("Cuba,+53");
		 arrayList.add("Curaçao,+599");
		 arrayList.add("Cyprus,+357");
		 arrayList.add("Czech Republic,+420");
		 arrayList.add("Côte d’Ivoire,+225");
		 arrayList.add("Denmark,+45");
		 arrayList.add("Djibouti,+253");
		 arrayList.add("Dominica,+1");
		 arrayList.add("Dominican Republic,+1");
		 arrayList.add("Ecuador,+593");
		 arrayList.add("Egypt,+20");
		 arrayList.add("El Salvador,+503");
		 arrayList.add("Equatorial Guinea,+240");
		 arrayList.add("Eritrea,+291");
		 arrayList.add("Estonia,+372");
		 arrayList.add("Ethiopia,+251");
		 arrayList.add("Falkland Islands(Islas Malvinas),+500");
		 arrayList.add("Faroe Islands,+298");
		 arrayList.add("Fiji,+679");
		 arrayList.add("Finland,+358");
		 arrayList.add("France,+33");
		 arrayList.add("French Guiana,+594");
		 arrayList.add("French Polynesia,+689");
		 arrayList.add("Gabon,+241");
		 arrayList.add("Gambia,+220");
		 arrayList.add("Georgia,+995");
		 arrayList.add("Germany,+49");
		 arrayList.add("Ghana,+233");
		 arrayList.add("Gibraltar,+350");
		 arrayList.add("Greece,+30");
		 arrayList.add("Greenland,+299");
		 arrayList.add("Grenada,+1");
		 arrayList.add("Guadeloupe,+590");
		 arrayList.add("Guam,+1");
		 arrayList.add("Guatemala,+502");
		 arrayList.add("Guernsey,+44");
		 arrayList.add("Guinea,+224");
		 arrayList.add("Guinea-Bissau,+245");
		 arrayList.add("Guyana,+592");
		 arrayList.add("Haiti,+509");
		 arrayList.add("Honduras,+504");
		 arrayList.add("Hong Kong,+852");
		 arrayList.add("Hungary,+36");
		 arrayList.add("Iceland,+354");
		 arrayList.add("India,+91");
		 arrayList.add("Indonesia,+62");
		 arrayList.add("Iran,+98");
		 arrayList.add("Iraq,+964");
		 arrayList.add("Ireland,+353");
		 arrayList.add("Isle of Man,+44");
		 arrayList.add("Israel,+972");
		 arrayList.add("Italy,+39");
		 arrayList.add("Jamaica,+1");
		 arrayList.add("Japan,+81");
		 arrayList.add("Jersey,+44");
		 arrayList.add("Jordan,+962");
		 arrayList.add("Kazakhstan,+7");
		 arrayList.add("Kenya,+254");
		 arrayList.add("Kiribati,+686");
		 arrayList.add("Kuwait,+965");
		 arrayList.add("Kyrgyzstan,+996");
		 arrayList.add("Laos,+856");
		 arrayList.add("Latvia,+371");
		 arrayList.add("Lebanon,+961");
		 arrayList.add("Lesotho,+266");
		 arrayList.add("Liberia,+231");
		 arrayList.add("Libya,+218");
		 arrayList.add("Liechtenstein,+423");
		 arrayList.add("Lithuania,+370");
		 arrayList.add("Luxembourg,+352");
		 arrayList.add("Macau,+853");
		 arrayList.add("Macedonia(FYROM),+389");
		 arrayList.add("Madagascar,+261");
		 arrayList.add("Malawi,+265");
		 arrayList.add("Malaysia,+60");
		 arrayList.add("Maldives,+960");
		 arrayList.add("Mali,+223");
		 arrayList.add("Malta,+356");
		 arrayList.add("Marshall Islands,+692");
		 arrayList.add("Martinique,+596");
		 arrayList.add("Mauritania,+222");
		 arrayList.add("Mauritius,+230");
		 arrayList.add("Mayotte,+262");
		 arrayList.add("Mexico,+52");
		 arrayList.add("Micronesia,+691");
		 arrayList.add("Moldova,+373");
		 arrayList.add("Monaco,+377");
		 arrayList.add("Mongolia,+976");
		 arrayList.add("Montenegro,+382");
		 arrayList.add("Montserrat,+1");
		 arrayList.add("Morocco,+212");
		 arrayList.add("Mozambique,+258");
		 arrayList.add("Myanmar(Burma),+95");
		 arrayList.add("Namibia,+264");
		 arrayList.add("Nauru,+674");
		 arrayList.add("Nepal,+977");
		 arrayList.add("Netherlands,+31");
		 arrayList.add("New Caledonia,+687");
		 arrayList.add("New Zealand,+64");
		 arrayList.add("Nicaragua,+505");
		 arrayList.add("Niger,+227");
		 arrayList.add("Nigeria,+234");
		 arrayList.add("Niue,+683");
		 arrayList.add("Norfolk Island,+672");
		 arrayList.add("North Korea,+850");
		 arrayList.add("Northern Mariana Islands,+1");
		 arrayList.add("Norway,+47");
		 arrayList.add("Oman,+968");
		 arrayList.add("Pakistan,+92");
		 arrayList.add("Palau,+680");
		 arrayList.add("Palestine,+970");
		 arrayList.add("Panama,+507");
		 arrayList.add("Papua New Guinea,+675");
		 arrayList.add("Paraguay,+595");
		 arrayList.add("Peru,+51");
		 arrayList.add("Philippines,+63");
		 arrayList.add("Poland,+48");
		 arrayList.add("Portugal,+351");
		 arrayList.add("Puerto Rico,+1");
		 arrayList.add("Qatar,+974");
		 arrayList.add("Romania,+40");
		 arrayList.add("Russia,+7");
		 arrayList.add("Rwanda,+250");
		 arrayList.add("Réunion,+262");
		 arrayList.add("Samoa,+685");
		 arrayList.add("San Marino,+378");
		 arrayList.add("Saudi Arabia,+966");
		 arrayList.add("Senegal,+221");
		 arrayList.add("Serbia,+381");
		 arrayList.add("Seychelles,+248");
		 arrayList.add("Sierra Leone,+232");
		 arrayList.add("Singapore,+65");
		 arrayList.add("Sint Maarten,+1");
		 arrayList.add("Slovakia,+421");
		 arrayList.add("Slovenia,+386");
		 arrayList.add("Solomon Islands,+677");
		 arrayList.add("Somalia,+252");
		 arrayList.add("South Africa,+27");
		 arrayList.add("South Korea,+82");
		 arrayList.add("South Sudan,+211");
		 arrayList.add("Spain,+34");
		 arrayList.add("Sri Lanka,+94");
		 arrayList.add("St. Barthélemy,+590");
		 arrayList.add("St. Helena,+290");
		 arrayList.add("St. Kitts & Nevis,+1");
		 arrayList.add("St. Lucia,+1");
		 arrayList.add("St. Martin,+590");
		 arrayList.add("St. Pierre & Miquelon,+508");
		 arrayList.add("St. Vincent & Grenadines,+1");
		 arrayList.add("Sudan,+249");
		 arrayList.add("Suriname,+597");
		 arrayList.add("Svalbard & Jan Mayen,+47");
		 arrayList.add("Swaziland,+268");
		 arrayList.add("Sweden,+46");
		 arrayList.add("Switzerland,+41");
		 arrayList.add("Syria,+963");
		 arrayList.add("São Tomé & Príncipe,+239");
		 arrayList.add("Taiwan,+886");
		 arrayList.add("Tajikistan,+992");
		 arrayList.add("Tanzania,+255");
		 arrayList.add("Thailand,+66");
		 arrayList.add("Timor-Leste,+670");
		 arrayList.add("Togo,+228");
		 arrayList.add("Tokelau,+690");
		 arrayList.add("Tonga,+676");
		 arrayList.add("Trinidad & Tobago,+1");
		 arrayList.add("Tristan da Cunha,+290");
		 arrayList.add("Tunisia,+216");
		 arrayList.add("Turkey,+90");
		 arrayList.add("Turkmenistan,+993");
		 arrayList.add("Turks & Caicos Islands,+1");
		 arrayList.add("Tuvalu,+688");
		 arrayList.add("U.S. Virgin Islands,+1");
		 arrayList.add("Uganda,+256");
		 arrayList.add("Ukraine,+380");
		 arrayList.add("United Arab Emirates,+971");
		 arrayList.add("United Kingdom,+44");
		 arrayList.add("United States,+1");
		 arrayList.add("Uruguay,+598");
		 arrayList.add("Uzbekistan,+998");
		 arrayList.add("Vanuatu,+678");
		 arrayList.add("Vatican City,+39");
		 arrayList.add("Venezuela,+58");
		 arrayList.add("Vietnam,+84");
		 arrayList.add("Wallis & Futuna,+681");
		 arrayList.add("Western Sahara,+212");
		 arrayList.add("Yemen,+967");
		 arrayList.add("Zambia,+260");
		 arrayList.add("Zimbabwe,+263");
		 arrayList.add("Åland Islands,+358");
	
		return arrayList;
	};
	
	/**
	 * Returns the full table entry, such as "Italy,+39", for a calling code given with or without
	 * "+", or "" if no entry matches. Only the table side is trimmed, so "039" or " 39" find
	 * nothing. Further examples: "7" gives "Russia,+7" rather than the earlier Kazakhstan entry,
	 * and "262" gives "Réunion,+262" rather than Mayotte.
	 */
	public String getRegionCode(String number)
	{
		ArrayList<String> arrayList = setUpCountryCodes();
		// Each of these names replaces an earlier match for the same code, because each is listed
		// after at least one entry that shares its code.
		List<String> mainCountries = Arrays.asList("United States", "Russia", "United Kingdom", "Réunion", "Curaçao");
		
 		String country = "";
 		String[]contactArray;
 		
 		for (String singleCountry : arrayList) {
	      if(singleCountry !=  "" && singleCountry.contains(","))
	      {
				contactArray = singleCountry.split(",", 2);	
				
				// The first matching entry wins, as the table lists the main country first, except
				// for the main countries that it lists after their territories. Example: "39" gives
				// "Italy,+39", "1" gives "United States,+1" and "44" gives "United Kingdom,+44".
				if((contactArray[1].trim().equals(number) || (contactArray[1].trim().equals("+"+number)))
						&& (country.equals("") || mainCountries.contains(contactArray[0])))
				{
					country = singleCountry;
					
				}	
		  }
	    }
		return country;
	}
}
