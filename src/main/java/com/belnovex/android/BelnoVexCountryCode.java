/*
 * Holds a fixed table of country codes as space-separated text and turns it, on every call, into a
 * new JSON array with one object per country. The table is never modified, so the array always has
 * the same entries in the same order, and getCountryCodes is the only code that reads it.
 */
package com.belnovex.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The countries of ISO 3166-1, each with its alpha-2 code (cd_2), alpha-3 code (cd_3) and
 * international calling code (cd_num), for SPUtility.getCountryNumber.
 */
public class BelnoVexCountryCode {

	/**
	 * Each entry has three fields split by a single space: the alpha-2 code, the alpha-3 code and
	 * the calling code in decimal digits. Entries run in order of the alpha-3 code. Calling codes
	 * repeat, so the number alone does not pick one country: 1 is shared by CAN, USA and many
	 * others, and 44 by GBR, GGY, IMN and JEY. A new entry must keep exactly two single spaces and
	 * a number that parses as an int, or getCountryCodes throws.
	 */
	private static final String[] COUNTRIES = {
			"AW ABW 297", "AF AFG 93", "AO AGO 244", "AI AIA 1", "AX ALA 358", "AL ALB 355",
			"AD AND 376", "AE ARE 971", "AR ARG 54", "AM ARM 374", "AS ASM 1", "AQ ATA 672",
			"TF ATF 262", "AG ATG 1", "AU AUS 61", "AT AUT 43", "AZ AZE 994", "BI BDI 257",
			"BE BEL 32", "BJ BEN 229", "BQ BES 599", "BF BFA 226", "BD BGD 880", "BG BGR 359",
			"BH BHR 973", "BS BHS 1", "BA BIH 387", "BL BLM 590", "BY BLR 375", "BZ BLZ 501",
			"BM BMU 1", "BO BOL 591", "BR BRA 55", "BB BRB 1", "BN BRN 673", "BT BTN 975",
			"BV BVT 47", "BW BWA 267", "CF CAF 236", "CA CAN 1", "CC CCK 61", "CH CHE 41",
			"CL CHL 56", "CN CHN 86", "CI CIV 225", "CM CMR 237", "CD COD 243", "CG COG 242",
			"CK COK 682", "CO COL 57", "KM COM 269", "CV CPV 238", "CR CRI 506", "CU CUB 53",
			"CW CUW 599", "CX CXR 61", "KY CYM 1", "CY CYP 357", "CZ CZE 420", "DE DEU 49",
			"DJ DJI 253", "DM DMA 1", "DK DNK 45", "DO DOM 1", "DZ DZA 213", "EC ECU 593",
			"EG EGY 20", "ER ERI 291", "EH ESH 212", "ES ESP 34", "EE EST 372", "ET ETH 251",
			"FI FIN 358", "FJ FJI 679", "FK FLK 500", "FR FRA 33", "FO FRO 298", "FM FSM 691",
			"GA GAB 241", "GB GBR 44", "GE GEO 995", "GG GGY 44", "GH GHA 233", "GI GIB 350",
			"GN GIN 224", "GP GLP 590", "GM GMB 220", "GW GNB 245", "GQ GNQ 240", "GR GRC 30",
			"GD GRD 1", "GL GRL 299", "GT GTM 502", "GF GUF 594", "GU GUM 1", "GY GUY 592",
			"HK HKG 852", "HM HMD 672", "HN HND 504", "HR HRV 385", "HT HTI 509", "HU HUN 36",
			"ID IDN 62", "IM IMN 44", "IN IND 91", "IO IOT 246", "IE IRL 353", "IR IRN 98",
			"IQ IRQ 964", "IS ISL 354", "IL ISR 972", "IT ITA 39", "JM JAM 1", "JE JEY 44",
			"JO JOR 962", "JP JPN 81", "KZ KAZ 7", "KE KEN 254", "KG KGZ 996", "KH KHM 855",
			"KI KIR 686", "KN KNA 1", "KR KOR 82", "KW KWT 965", "LA LAO 856", "LB LBN 961",
			"LR LBR 231", "LY LBY 218", "LC LCA 1", "LI LIE 423", "LK LKA 94", "LS LSO 266",
			"LT LTU 370", "LU LUX 352", "LV LVA 371", "MO MAC 853", "MF MAF 590", "MA MAR 212",
			"MC MCO 377", "MD MDA 373", "MG MDG 261", "MV MDV 960", "MX MEX 52", "MH MHL 692",
			"MK MKD 389", "ML MLI 223", "MT MLT 356", "MM MMR 95", "ME MNE 382", "MN MNG 976",
			"MP MNP 1", "MZ MOZ 258", "MR MRT 222", "MS MSR 1", "MQ MTQ 596", "MU MUS 230",
			"MW MWI 265", "MY MYS 60", "YT MYT 262", "NA NAM 264", "NC NCL 687", "NE NER 227",
			"NF NFK 672", "NG NGA 234", "NI NIC 505", "NU NIU 683", "NL NLD 31", "NO NOR 47",
			"NP NPL 977", "NR NRU 674", "NZ NZL 64", "OM OMN 968", "PK PAK 92", "PA PAN 507",
			"PN PCN 64", "PE PER 51", "PH PHL 63", "PW PLW 680", "PG PNG 675", "PL POL 48",
			"PR PRI 1", "KP PRK 850", "PT PRT 351", "PY PRY 595", "PS PSE 970", "PF PYF 689",
			"QA QAT 974", "RE REU 262", "RO ROU 40", "RU RUS 7", "RW RWA 250", "SA SAU 966",
			"SD SDN 249", "SN SEN 221", "SG SGP 65", "GS SGS 500", "SH SHN 290", "SJ SJM 47",
			"SB SLB 677", "SL SLE 232", "SV SLV 503", "SM SMR 378", "SO SOM 252", "PM SPM 508",
			"RS SRB 381", "SS SSD 211", "ST STP 239", "SR SUR 597", "SK SVK 421", "SI SVN 386",
			"SE SWE 46", "SZ SWZ 268", "SX SXM 1", "SC SYC 248", "SY SYR 963", "TC TCA 1",
			"TD TCD 235", "TG TGO 228", "TH THA 66", "TJ TJK 992", "TK TKL 690", "TM TKM 993",
			"TL TLS 670", "TO TON 676", "TT TTO 1", "TN TUN 216", "TR TUR 90", "TV TUV 688",
			"TW TWN 886", "TZ TZA 255", "UG UGA 256", "UA UKR 380", "UM UMI 1", "UY URY 598",
			"US USA 1", "UZ UZB 998", "VA VAT 39", "VC VCT 1", "VE VEN 58", "VG VGB 1",
			"VI VIR 1", "VN VNM 84", "VU VUT 678", "WF WLF 681", "WS WSM 685", "YE YEM 967",
			"ZA ZAF 27", "ZM ZMB 260", "ZW ZWE 263",
	};

	/**
	 * Builds a new array on each call, so a caller may change it freely without touching later
	 * results. Being protected and static, it is reached from the same package or a subclass
	 * without an instance.
	 */
	protected static JSONArray getCountryCodes() throws JSONException {
		JSONArray countryCodes = new JSONArray();
		for (String country : COUNTRIES) {
			// For "KR KOR 82" this gives ["KR", "KOR", "82"], which becomes
			// {"cd_2":"KR","cd_3":"KOR","cd_num":82}.
			String[] codes = country.split(" ");
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("cd_2", codes[0]);
			jsonObj.put("cd_3", codes[1]);
			// Stored as an int, not as text. A malformed number throws NumberFormatException,
			// which is unchecked and so escapes past the declared JSONException.
			jsonObj.put("cd_num", Integer.parseInt(codes[2]));
			countryCodes.put(jsonObj);
		}
		return countryCodes;
	}
}
