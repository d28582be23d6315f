/*
 * Maps a lowercase two-letter region code to a fixed number from the table below. Any code not in
 * the table, including null, gets 999, which is also the value of the "ot" entry.
 */
package com.weltaria.common.utils;

public class CountryCodeUtils {
	private static CountryCode g_countryCode[] = 
		{
			new CountryCode("中国大陆", "cn", 100),
			new CountryCode("中国港澳台", "tw", 101),
			new CountryCode("日本", "jp", 102),
			new CountryCode("美国", "us", 103),
			new CountryCode("印度", "in", 104),
			new CountryCode("巴西", "br", 105),
			new CountryCode("墨西哥", "mx", 106),
			new CountryCode("韩国", "kr", 107),
			new CountryCode("法国", "fr", 108),
			new CountryCode("菲律宾", "ph", 109),
			new CountryCode("塞内加尔", "sn", 110),
			new CountryCode("委内瑞拉", "ve", 111),
			new CountryCode("阿根廷", "ar", 112),
			new CountryCode("喀麦隆", "cm", 113),
			new CountryCode("西班牙", "es", 114),
			new CountryCode("加拿大", "ca", 115),
			new CountryCode("德国", "de", 116),
			new CountryCode("英国", "gb", 117),
			new CountryCode("意大利", "it", 118),
			new CountryCode("其他", "ot", 999)
		};
	public static int getCountryMCC(String  iso) {
		for(CountryCode c:g_countryCode) {
			// The match is exact and case-sensitive, so "CN" gives 999 rather than 100.
			if(c.iso.equals(iso))
				return c.mcc;
		}
		return 999;
	}
}
