/*
 * Names of the remote calls. Each value is sent as the "method" request header and is also a
 * switch key in APILibs.doPost, so every value must have a matching case there.
 */
package cn.welroto.mazi.APIs;

//   find all methods in APILibs.doPost()
public class Methods {
	public static final String HELLO = "hello";

	//  user api
	public static final String LOGIN = "login";

	public static final String LOGOUT = "logout";

	/**
	 * APILibs.reg and APILibs.login report with the literals "reg" and "login" instead of these
	 * constants, so the values must stay equal for callbacks that compare method names.
	 */
	public static final String REG = "reg";
	public static final String VERIFY = "verify";

	public static final String GET_INFO = "get_info";
	public static final String UPD_INFO = "upd_info";
	public static final String UPD_CINFO = "upd_cinfo";

	public static final String GET_PREF = "get_pref";
	public static final String UPD_PREF = "upd_pref";


	// master end api
	public static final String MK_BOOK = "mk_book";


	public static final String RM_BOOK = "rm_book";


	public static final String MK_CHAPTER = "mk_chapter";


	public static final String RM_CHAPTER = "rm_chapter";


	public static final String MD_BOOK_INFO = "md_book_info";


	// slave end api
	public static final String GET_BOOK_INFO = "get_book_info";


	// client api

	public static final String GET_BOOKS = "get_books";

	// serve
	public static final String MST_PUSH = "mst_push";

	public static final String MST_PULL = "mst_pull";

	public static final String GET_MDFCHS = "get_mdfchs";

	// misc api
	public static final String FEEDBACK = "feedback";
	public static final String BUG = "bug";
	public static final String MSG = "msg";
}
