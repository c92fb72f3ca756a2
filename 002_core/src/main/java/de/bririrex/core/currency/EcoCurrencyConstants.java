package de.bririrex.core.currency;

import java.util.LinkedHashMap;
import java.util.Map;

public class EcoCurrencyConstants {

	/**
	 * Maps three-letter currency codes to a locale tag made of language and country joined by an
	 * underscore. For example, CHF maps to de_CH, which is German in Switzerland. Iteration
	 * follows first insertion, which here is alphabetical by code.
	 */
	public static final Map<String, String> CURRENCY_MAP = new LinkedHashMap<>();
	static {
		// Add currencies
		CURRENCY_MAP.put("AED", "ar_AE"); // United Arab Emirates dirham
		CURRENCY_MAP.put("AFN", "ps_AF"); // Afghan afghani
		CURRENCY_MAP.put("ALL", "sq_AL"); // Albanian lek
		CURRENCY_MAP.put("AMD", "hy_AM"); // Armenian dram
		CURRENCY_MAP.put("ARS", "es_AR"); // Argentine peso
		CURRENCY_MAP.put("AUD", "en_AU"); // Australian dollar
		CURRENCY_MAP.put("AZN", "az_AZ"); // Azerbaijani manat
		CURRENCY_MAP.put("BAM", "bs_BA"); // Bosnia and Herzegovina convertible mark
		CURRENCY_MAP.put("BDT", "bn_BD"); // Bangladeshi taka
		CURRENCY_MAP.put("BGN", "bg_BG"); // Bulgarian lev
		CURRENCY_MAP.put("BHD", "ar_BH"); // Bahraini dinar
		CURRENCY_MAP.put("BND", "ms_BN"); // Brunei dollar
		CURRENCY_MAP.put("BOB", "es_BO"); // Boliviano
		CURRENCY_MAP.put("BRL", "pt_BR"); // Brazilian real
		CURRENCY_MAP.put("BYN", "be_BY"); // Belarusian ruble
		CURRENCY_MAP.put("BZD", "en_BZ"); // Belizean dollar
		CURRENCY_MAP.put("CAD", "en_CA"); // Canadian dollar
		CURRENCY_MAP.put("CHF", "de_CH"); // Swiss franc
		CURRENCY_MAP.put("CLP", "es_CL"); // Chilean peso
		CURRENCY_MAP.put("CNY", "bo_CN"); // Chinese yuan
		CURRENCY_MAP.put("COP", "es_CO"); // Colombian peso
		CURRENCY_MAP.put("CRC", "es_CR"); // Costa Rican colon
		CURRENCY_MAP.put("CSD", "sr_CS"); // Serbian dinar
		CURRENCY_MAP.put("CZK", "cs_CZ"); // Czech koruna
		CURRENCY_MAP.put("DKK", "da_DK"); // Danish krone
		CURRENCY_MAP.put("DOP", "es_DO"); // Dominican peso
		CURRENCY_MAP.put("DZD", "ar_DZ"); // Algerian dinar
		CURRENCY_MAP.put("EGP", "ar_EG"); // Egyptian pound
		CURRENCY_MAP.put("ETB", "am_ET"); // Ethiopian birr
		// Euro maps to the single locale de_DE, even though many countries use it.
		CURRENCY_MAP.put("EUR", "de_DE"); // Euro
		CURRENCY_MAP.put("GBP", "en_GB"); // British pound sterling
		CURRENCY_MAP.put("GEL", "ka_GE"); // Georgian lari
		CURRENCY_MAP.put("GTQ", "es_GT"); // Guatemalan quetzal
		CURRENCY_MAP.put("HKD", "zh_HK"); // Hong Kong dollar
		CURRENCY_MAP.put("HNL", "es_HN"); // Honduran lempira
		CURRENCY_MAP.put("HRK", "hr_HR"); // Croatian kuna
		CURRENCY_MAP.put("HUF", "hu_HU"); // Hungarian forint
		CURRENCY_MAP.put("IDR", "id_ID"); // Indonesian rupiah
		CURRENCY_MAP.put("ILS", "he_IL"); // Israeli new shekel
		CURRENCY_MAP.put("INR", "en_IN"); // Indian rupee
		CURRENCY_MAP.put("IQD", "ar_IQ"); // Iraqi dinar
		CURRENCY_MAP.put("IRR", "fa_IR"); // Iranian rial
		CURRENCY_MAP.put("ISK", "is_IS"); // Icelandic krona
		CURRENCY_MAP.put("JMD", "en_JM"); // Jamaican dollar
		CURRENCY_MAP.put("JOD", "ar_JO"); // Jordanian dinar
		CURRENCY_MAP.put("JPY", "ja_JP"); // Japanese yen
		CURRENCY_MAP.put("KES", "sw_KE"); // Kenyan shilling
		CURRENCY_MAP.put("KGS", "ky_KG"); // Kyrgyzstani som
		CURRENCY_MAP.put("KHR", "km_KH"); // Cambodian riel
		CURRENCY_MAP.put("KRW", "ko_KR"); // South Korean won
		CURRENCY_MAP.put("KWD", "ar_KW"); // Kuwaiti dinar
		CURRENCY_MAP.put("KZT", "kk_KZ"); // Kazakhstani tenge
		CURRENCY_MAP.put("LAK", "lo_LA"); // Lao kip
		CURRENCY_MAP.put("LBP", "ar_LB"); // Lebanese pound
		CURRENCY_MAP.put("LKR", "si_LK"); // Sri Lanka rupee
		CURRENCY_MAP.put("LYD", "ar_LY"); // Libyan dinar
		CURRENCY_MAP.put("MAD", "ar_MA"); // Moroccan dirham
		CURRENCY_MAP.put("MKD", "mk_MK"); // Macedonian denar
		CURRENCY_MAP.put("MNT", "mn_MN"); // Mongolian tughrik
		CURRENCY_MAP.put("MOP", "zh_MO"); // Macanese pataca
		CURRENCY_MAP.put("MVR", "dv_MV"); // Maldivian rufiyaa
		CURRENCY_MAP.put("MXN", "es_MX"); // Mexican peso
		CURRENCY_MAP.put("MYR", "ms_MY"); // Malaysian ringgit
		CURRENCY_MAP.put("NGN", "ha_NG"); // Nigerian naira
		CURRENCY_MAP.put("NIO", "es_NI"); // Nicaraguan cordoba
		CURRENCY_MAP.put("NOK", "nn_NO"); // Norwegian krone
		CURRENCY_MAP.put("NPR", "ne_NP"); // Nepalese rupee
		CURRENCY_MAP.put("NZD", "en_NZ"); // New Zealand dollar
		CURRENCY_MAP.put("OMR", "ar_OM"); // Omani rial
		CURRENCY_MAP.put("PAB", "es_PA"); // Panamanian balboa
		CURRENCY_MAP.put("PEN", "es_PE"); // Peruvian nuevo sol
		CURRENCY_MAP.put("PHP", "en_PH"); // Philippine peso
		CURRENCY_MAP.put("PKR", "ur_PK"); // Pakistan rupee
		CURRENCY_MAP.put("PLN", "pl_PL"); // Polish zloty
		CURRENCY_MAP.put("PYG", "es_PY"); // Paraguayan guarani
		CURRENCY_MAP.put("QAR", "ar_QA"); // Qatari rial
		CURRENCY_MAP.put("RON", "ro_RO"); // Romanian new leu
		CURRENCY_MAP.put("RUB", "ru_RU"); // Russian rouble
		CURRENCY_MAP.put("RWF", "rw_RW"); // Rwanda franc
		CURRENCY_MAP.put("SAR", "ar_SA"); // Saudi riyal
		CURRENCY_MAP.put("SEK", "se_SE"); // Swedish krona
		CURRENCY_MAP.put("SGD", "zh_SG"); // Singapore dollar
		CURRENCY_MAP.put("SVC", "es_SV"); // Salvadoran colon
		CURRENCY_MAP.put("SYP", "ar_SY"); // Syrian pound
		CURRENCY_MAP.put("THB", "th_TH"); // Thai baht
		CURRENCY_MAP.put("TJS", "tg_TJ"); // Tajikistan somoni
		CURRENCY_MAP.put("TMT", "tk_TM"); // Turkmenistan manat
		CURRENCY_MAP.put("TND", "ar_TN"); // Tunisian dinar
		CURRENCY_MAP.put("TRY", "tr_TR"); // Turkish new lira
		CURRENCY_MAP.put("TTD", "en_TT"); // Trinidad and Tobago dollar
		CURRENCY_MAP.put("TWD", "zh_TW"); // Taiwan dollar
		CURRENCY_MAP.put("UAH", "uk_UA"); // Ukrainian hryvnia
		CURRENCY_MAP.put("USD", "en_US"); // US dollar
		CURRENCY_MAP.put("UYU", "es_UY"); // Uruguayan peso
		CURRENCY_MAP.put("UZS", "uz_UZ"); // Uzbekistan som
		CURRENCY_MAP.put("VEF", "es_VE"); // Venezuelan bolivar fuerte
		CURRENCY_MAP.put("VND", "vi_VN"); // Vietnamese dong
		CURRENCY_MAP.put("XOF", "wo_SN"); // CFA Franc BCEAO
		CURRENCY_MAP.put("YER", "ar_YE"); // Yemeni rial
		CURRENCY_MAP.put("ZAR", "af_ZA"); // South African rand
		CURRENCY_MAP.put("ZWL", "en_ZW"); // Zimbabwe dollar

		// This block puts every key again with the same locale. A repeated put into a
		// LinkedHashMap replaces the value but keeps the key's first position. The map therefore
		// still holds one entry per code, in the order above.
		CURRENCY_MAP.put("AED", "ar_AE"); // UAE Dirham
		CURRENCY_MAP.put("AFN", "ps_AF"); // Afghan Afghani
		CURRENCY_MAP.put("ALL", "sq_AL"); // Albanian Lek
		CURRENCY_MAP.put("AMD", "hy_AM"); // Armenian Dram
		CURRENCY_MAP.put("ARS", "es_AR"); // Argentine Peso
		CURRENCY_MAP.put("AUD", "en_AU"); // Australian Dollar
		CURRENCY_MAP.put("AZN", "az_AZ"); // Azerbaijani Manat
		CURRENCY_MAP.put("BAM", "bs_BA"); // Bosnia-Herzegovina Convertible
											// Mark
		CURRENCY_MAP.put("BDT", "bn_BD"); // Bangladeshi Taka
		CURRENCY_MAP.put("BGN", "bg_BG"); // Bulgarian Lev
		CURRENCY_MAP.put("BHD", "ar_BH"); // Bahraini Dinar
		CURRENCY_MAP.put("BND", "ms_BN"); // Brunei Dollar
		CURRENCY_MAP.put("BOB", "es_BO"); // Boliviano
		CURRENCY_MAP.put("BRL", "pt_BR"); // Brazilian Real
		CURRENCY_MAP.put("BYN", "be_BY"); // Belarusian Ruble
		CURRENCY_MAP.put("BZD", "en_BZ"); // Belize Dollar
		CURRENCY_MAP.put("CAD", "en_CA"); // Canadian Dollar
		CURRENCY_MAP.put("CHF", "de_CH"); // Swiss Franc
		CURRENCY_MAP.put("CLP", "es_CL"); // Chile Peso
		CURRENCY_MAP.put("CNY", "bo_CN"); // China Yuan Renminbi
		CURRENCY_MAP.put("COP", "es_CO"); // Colombian Peso
		CURRENCY_MAP.put("CRC", "es_CR"); // Costa Rican Colon
		CURRENCY_MAP.put("CSD", "sr_CS"); // Serbian Dinar
		CURRENCY_MAP.put("CZK", "cs_CZ"); // Czech Koruna
		CURRENCY_MAP.put("DKK", "da_DK"); // Danish Krone
		CURRENCY_MAP.put("DOP", "es_DO"); // Dominican Peso
		CURRENCY_MAP.put("DZD", "ar_DZ"); // Algerian Dinar
		CURRENCY_MAP.put("EGP", "ar_EG"); // Egyptian Pound
		CURRENCY_MAP.put("ETB", "am_ET"); // Ethiopian Birr
		CURRENCY_MAP.put("EUR", "de_DE"); // Euro
		CURRENCY_MAP.put("GBP", "en_GB"); // Pound Sterling
		CURRENCY_MAP.put("GEL", "ka_GE"); // Georgian Lari
		CURRENCY_MAP.put("GTQ", "es_GT"); // Guatemalan Quetzal
		CURRENCY_MAP.put("HKD", "zh_HK"); // Hong Kong Dollar
		CURRENCY_MAP.put("HNL", "es_HN"); // Honduran Lempira
		CURRENCY_MAP.put("HRK", "hr_HR"); // Croatian Kuna
		CURRENCY_MAP.put("HUF", "hu_HU"); // Hungarian Forint
		CURRENCY_MAP.put("IDR", "id_ID"); // Indonesian Rupiah
		CURRENCY_MAP.put("ILS", "he_IL"); // Israeli New Sheqel
		CURRENCY_MAP.put("INR", "en_IN"); // Indian Rupee
		CURRENCY_MAP.put("IQD", "ar_IQ"); // Iraqi Dinar
		CURRENCY_MAP.put("IRR", "fa_IR"); // Iranian Rial
		CURRENCY_MAP.put("ISK", "is_IS"); // Iceland Krona
		CURRENCY_MAP.put("JMD", "en_JM"); // Jamaican Dollar
		CURRENCY_MAP.put("JOD", "ar_JO"); // Jordanian Dinar
		CURRENCY_MAP.put("JPY", "ja_JP"); // Japanese Yen
		CURRENCY_MAP.put("KES", "sw_KE"); // Kenyan Shilling
		CURRENCY_MAP.put("KGS", "ky_KG"); // Kyrgyzstani Som
		CURRENCY_MAP.put("KHR", "km_KH"); // Cambodian Riel
		CURRENCY_MAP.put("KRW", "ko_KR"); // South Korean Won
		CURRENCY_MAP.put("KWD", "ar_KW"); // Kuwaiti Dinar
		CURRENCY_MAP.put("KZT", "kk_KZ"); // Kazakhstani Tenge
		CURRENCY_MAP.put("LAK", "lo_LA"); // Lao Kip
		CURRENCY_MAP.put("LBP", "ar_LB"); // Lebanese Pound
		CURRENCY_MAP.put("LKR", "si_LK"); // Sri Lanka Rupee
		CURRENCY_MAP.put("LYD", "ar_LY"); // Libyan Dinar
		CURRENCY_MAP.put("MAD", "ar_MA"); // Moroccan Dirham
		CURRENCY_MAP.put("MKD", "mk_MK"); // Macedonian Denar
		CURRENCY_MAP.put("MNT", "mn_MN"); // Mongolian Tugrik
		CURRENCY_MAP.put("MOP", "zh_MO"); // Macanese Pataca
		CURRENCY_MAP.put("MVR", "dv_MV"); // Maldivian Rufiyaa
		CURRENCY_MAP.put("MXN", "es_MX"); // Mexican Peso
		CURRENCY_MAP.put("MYR", "ms_MY"); // Malaysian Ringgit
		CURRENCY_MAP.put("NGN", "ha_NG"); // Nigerian Naira
		CURRENCY_MAP.put("NIO", "es_NI"); // Cordoba Oro
		CURRENCY_MAP.put("NOK", "nn_NO"); // Norwegian Krone
		CURRENCY_MAP.put("NPR", "ne_NP"); // Nepalese Rupee
		CURRENCY_MAP.put("NZD", "en_NZ"); // New Zealand Dollar
		CURRENCY_MAP.put("OMR", "ar_OM"); // Omani Rial
		CURRENCY_MAP.put("PAB", "es_PA"); // Panamanian Balboa
		CURRENCY_MAP.put("PEN", "es_PE"); // Peruvian Nuevo Sol
		CURRENCY_MAP.put("PHP", "en_PH"); // Philippine Peso
		CURRENCY_MAP.put("PKR", "ur_PK"); // Pakistan Rupee
		CURRENCY_MAP.put("PLN", "pl_PL"); // Polish Zloty
		CURRENCY_MAP.put("PYG", "es_PY"); // Paraguay Guarani
		CURRENCY_MAP.put("QAR", "ar_QA"); // Qatari Rial
		CURRENCY_MAP.put("RON", "ro_RO"); // Romanian New Leu
		CURRENCY_MAP.put("RUB", "ru_RU"); // Russian Rouble
		CURRENCY_MAP.put("RWF", "rw_RW"); // Rwanda Franc
		CURRENCY_MAP.put("SAR", "ar_SA"); // Saudi Riyal
		CURRENCY_MAP.put("SEK", "se_SE"); // Swedish Krona
		CURRENCY_MAP.put("SGD", "zh_SG"); // Singapore Dollar
		CURRENCY_MAP.put("SVC", "es_SV"); // Salvadoran Colon
		CURRENCY_MAP.put("SYP", "ar_SY"); // Syrian Pound
		CURRENCY_MAP.put("THB", "th_TH"); // Thai Baht
		CURRENCY_MAP.put("TJS", "tg_TJ"); // Tajikistan Somoni
		CURRENCY_MAP.put("TMT", "tk_TM"); // Turkmenistan Manat
		CURRENCY_MAP.put("TND", "ar_TN"); // Tunisian Dinar
		CURRENCY_MAP.put("TRY", "tr_TR"); // Turkish Lira
		CURRENCY_MAP.put("TTD", "en_TT"); // Trinidad and Tobago Dollar
		CURRENCY_MAP.put("TWD", "zh_TW"); // New Taiwan Dollar
		CURRENCY_MAP.put("UAH", "uk_UA"); // Ukrainian Hryvnia
		CURRENCY_MAP.put("USD", "en_US"); // US Dollar
		CURRENCY_MAP.put("UYU", "es_UY"); // Peso Uruguayo
		CURRENCY_MAP.put("UZS", "uz_UZ"); // Uzbekistan Som
		CURRENCY_MAP.put("VEF", "es_VE"); // Venezuelan Bolivar
		CURRENCY_MAP.put("VND", "vi_VN"); // Vietnamese Dong
		CURRENCY_MAP.put("XOF", "wo_SN"); // Communaut Financi Afrique BCEAO
											// Franc
		CURRENCY_MAP.put("YER", "ar_YE"); // Yemeni Rial
		CURRENCY_MAP.put("ZAR", "af_ZA"); // South African Rand
		CURRENCY_MAP.put("ZWL", "en_ZW"); // Zimbabwe Dollar

	}

}
