/*
 * Holds shared constants: the landing-page prefix that email links append a quote id to, the
 * catch-all category label, the style letters, the app type letters and two message-kind codes.
 */
package com.syranix.frasesdeamistad;

public final class Constants
{
	public static final String LINK_QUOTE_ID = "http://applications.appmaker.example/q/landing.php?quoteId=";
	
	public static final String ALL_CATEGORIES = "All";
	
	public static final String ESTILO_SMALL = "S";
	public static final String ESTILO_FULL = "F";
	public static final String ESTILO_MEME = "M";
	
	public final static String TIPO_APP_FORTUNE = "F";
	public final static String TIPO_APP_QUOTES = "Q";
	
	public static final int MENSAJE_ALERT_DIALOG = 1;
	public static final int MENSAJE_TOAST = 2;
	
}
