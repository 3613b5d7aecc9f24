/*
 * Holds shared constants only, with no methods or instance state: int codes that name screens,
 * requests and their outcomes, String keys, and arrays of display text. Many outcome codes derive
 * from a base code, base*10+k for yes, no, finish and similar results and base*100+21 or +22 for
 * failures, so a family can be found from its base. The int and String fields with constant
 * initializers are compile-time constants, which Java inlines into every class that reads them, so
 * changing a value means recompiling those classes. As constants they can be switch case labels,
 * where two equal values in one switch would not compile.
 */
package com.dradetor.mobile.register.common.libary;

public class CommandPool {
    //application Type
    public static final String YMLSERVER_ID = "ymi";

    /**
     * 1100 falls outside the 2001 to 2040 screen ids and the four-digit request bases 1001 to 1022
     * and 1901 to 1907, so it shares no value with them.
     */
    public static final int HospitalID = 1100;
    public static final int HospitalRegisterMainActivityID = 2001;
    public static final int HospitalRegisterInfoActivityID = 2002;
    public static final int HospitalRegisterMainMenuActivityID = 2003;
    public static final int HospitalRegisterRegisterInfoActivityID = 2004;
    /**
     * 5001 lies outside the 2001 to 2040 run used by the other screen ids.
     */
    public static final int HospitalRegisterListActivityID = 5001; //掛號列表

    /**
     * From here to HospitalRegisterSetupNewAccountActivityID the ids are consecutive, 2010 through
     * 2035, each one higher than the line before it.
     */
    public static final int HospitalRegisterBookingSelectActivityID = 2010; //預約掛號選擇
    public static final int HospitalRegisterBookingClinicHourListActivityID = 2011; //就診時間表
    public static final int HospitalRegisterBookingClinicHourRestListActivityID =2012; //停診時間表
    public static final int HospitalRegisterBookingClinicRegisterActivityID =2013; //預約掛號
    public static final int HospitalRegisterBookingClinicRegisterReaderInputerActivityID = 2014; //輸入使用者ID
    public static final int HospitalRegisterBookingClinicRegisterReaderActivityID = 2015; //顯示使用者的號碼和格式
    public static final int HospitalRegisterRemindListActivityID = 2016; //顯示安排的提醒
    public static final int HospitalRegisterRemindSetupActivityID = 2017; //顯示安排提醒的明細
    public static final int HospitalRegisterBookingClinicRegisterDataInputActivityID = 2018; //填寫就醫資料
    public static final int HospitalRegisterBookingClinicRegisterCreateNewUserID =2019;
    public static final int HospitalRegisterServiceListActivityID = 2020; //院所功能選單
    public static final int HospitalRegisterMapActivityID = 2021; //院所地圖
    public static final int HospitalRegisterTeamServiceActivityID = 2022; //專業分組
    public static final int HospitalRegisterNewsServiceActivityID = 2023; //衛教新知
    public static final int HospitalRegisterNewsServiceDetailActivityID = 2024; //衛教新知內容
    public static final int HospitalRegisterClassRoomServiceActivityID = 2025; //產前教育課程資訊
    public static final int HospitalRegisterClassRoomServiceRegisterActivityID = 2026; //產前教育課程資訊報名
    public static final int HospitalRegisterNursingHomeServiceActivityID = 2027; //孕產照護資訊
    public static final int HospitalRegisterBabyPictureServiceActivityID = 2028; //寶寶影像展示
    public static final int HospitalRegisterDrugsActivityID = 2029; //藥品圖解
    public static final int HospitalRegisterDrugsListActivityID = 2030; //藥品圖解清單
    public static final int HospitalRegisterAboutActivityID = 2031; //關於
    public static final int HospitalRegisterInfoServiceActivityID = 2032; //孕期智能小叮嚀
    public static final int HospitalRegisterInfoServiceDetailActivityID = 2033; //孕期智能小叮嚀內容
    public static final int HospitalRegisterSetupActivityID = 2034;
    public static final int HospitalRegisterSetupNewAccountActivityID = 2035;
    /**
     * 2040 is declared before 2036 to 2039; declaration order does not change constant values, so
     * the four ids below still fill the gap between 2035 and this one.
     */
    public static final int HospitalRegisterFriendlyActivityID = 2040;//院所資訊
    public static final int HospitalCRMActivityID=2036;
    public static final int HospitalMemberActivityID=2037;
    public static final int HospitalRFDataInputActivityID=2038;
    public static final int HospitalRFListActivityID=2039;

    public static final String FCMSERVER_URL="http://push.example:11905/APNSupporter/GetToken";

    /**
     * These five keys, like the other String constants here, are literal compile-time constants
     * inlined into reading classes, and their text is not parsed anywhere in this class.
     */
    public static final String allADItem = "all ad item";
    public static final String percentArray="show ad percent array list";
    public static final String normalTime="Normal AD show Time";
    public static final String firstShowIndex ="First show ad index";
    public static final String firstStartup ="Is firsh start up";

    /**
     * UnitName, UnitEName and YMLSERVER_URL each hold six entries in the same order, so index 0
     * pairs 範例醫院一 with ansn and the URL ending in /ansn; final fixes only the array reference, and
     * its elements can still be reassigned.
     */
    public static final String UnitName[] = {"範例醫院一","範例醫院二","範例診所三","範例醫院四","範例聯合診所五","範例內科診所六"};
    public static final String UnitEName[] = {"ansn","chansn","husin","cdansn","anhe","yoan"};
    public static final String YMLSERVER_URL[] = {"https://register.example/ansn",
            "https://register.example/chansn",
            "https://register.example/huisn",
            "https://register.example/cdansn",
            "https://register.example/anhe",
            "https://register.example/yoan"};

    /**
     * No unit is fixed here: 3000 is a plain int, and its meaning as an interval comes from the
     * call that receives it.
     */
    public static final int countDown = 3000; //間隔


    /**
     * 6001 is the base of its family, and each outcome is base*10+k: 6001*10+1 = 60011 for finish,
     * 60012 network error, 60013 no data, 60014 unknown.
     */
    public static final int StartCheckUser = 6001;
    public static final int StartCheckUser_Finish = StartCheckUser*10+1;
    public static final int StartCheckUser_Fail_NetworkError = StartCheckUser*10+2;
    public static final int StartCheckUser_Fail_NoData=StartCheckUser*10+3;
    public static final int StartCheckUser_Fail_Unknow=StartCheckUser*10+4;

    public static final String pageIndex ="Page Index";
    public static final String pageType ="page type";
    /**
     * 2006 and 2005 lie inside the 2001 to 2040 span of screen ids, yet no screen id above uses
     * either value, since that run jumps from 2004 to 2010.
     */
    public static final int GetPageIndex = 2006;
    public static final int SetPageIndex = 2005;

    /**
     * These extend the isGetNewsList base 1008 with a fourth digit: 1008*10+4 = 10084 up to 10087,
     * after isGetNewsList_Yes, _No and _Finish take 10081 to 10083.
     */
    public static final int GetNewsDetail = 10084;
    public static final int GetNewsDetailBack = 10085;
    public static final int GetNewsNextPage = 10086;
    public static final int GetNewsNextPage_NoNewPage = 10087;

    public static final String newNewsList="new News list";
    public static final String newsType="Get News type";
    public static final String returnNewsType="Return news type";

    /**
     * 99013 is written as a literal but equals isADReady*10+3, the next step after isADReady_Yes
     * 99011 and isADReady_No 99012.
     */
    public static final int ADisReady =99013 ;
    public static final int FansClub =9007 ;
    /**
     * Together with FansClub these codes take each value from 9001 to 9009 exactly once, though
     * not in sorted order, and none of them is a base for derived codes.
     */
    public static final int showNoNextPage = 9006;
    public static final int GetMemoAndTeamFinish = 9009;// 取得 記事留言板 和 相關人員 完成
    public static final int showAlertDialog_notGetFreindlyTable = 9008;
    public static final int showAlertDialog_notGetRegisterListTable = 9004;
    public static final int showAlertDialog_notGetClinicHourTable = 9003;
    public static final int ShowAlertDialog_UnknowError=9005;
    public static final int ShowAlertDialog_NetworkError = 9002;
    public static final int ShowAlertDialog_ServerError = 9001;
    /**
     * 9901 yields isADReady_Yes = 9901*10+1 = 99011 and isADReady_No = 99012; ChangeNextAD takes
     * the next base, 9902.
     */
    public static final int isADReady = 9901;
    public static final int isADReady_Yes = isADReady*10+1;
    public static final int isADReady_No = isADReady*10+2;
    public static final int ChangeNextAD = 9902;

    /**
     * 10181 is written out but equals GetDoctorList*10+1, the same derivation the isGet families
     * use.
     */
    public static final int GetDoctorListBack = 10181;

    public static final int GetDoctorList = 1018;
    /**
     * 10224 and 10225 are 1022*10+4 and +5, the slots right after isGetFriendlyList's own derived
     * codes 10221 to 10223.
     */
    public static final int GetFriendlyListBack = 10225;
    public static final int GetFriendlyList = 10224;

    public static final int isGetFriendlyList=1022;
    public static final int isGetFriendlyList_Yes =isGetFriendlyList*10+1;
    public static final int isGetFriendlyList_No =isGetFriendlyList*10+2;
    public static final int isGetFriendlyList_Finish = isGetFriendlyList*10+3;


    /**
     * Memo list outcomes follow the base*10+k rule: 10211 yes, 10212 no, 10213 finish.
     */
    public static final int isGetMemoList = 1021;
    public static final int isGetMemoList_Yes =isGetMemoList*10+1;
    public static final int isGetMemoList_No =isGetMemoList*10+2;
    public static final int isGetMemoList_Finish = isGetMemoList*10+3;

    public static final int isGetMTList = 1020;
    public static final int isGetMTList_Yes =isGetMTList*10+1;
    public static final int isGetMTList_No =isGetMTList*10+2;
    /**
     * GetMTList and GetMTListBack continue the isGetMTList family at 1020*10+3 = 10203 and 10204,
     * written as literals after its _Yes 10201 and _No 10202.
     */
    public static final int GetMTList = 10203;
    public static final int GetMTListBack = 10204;
    public static final String mtList="New MT list";



    /**
     * 10193 and 10194 are isGetTeamList*10+3 and +4, placed after that family's yes and no codes
     * 10191 and 10192.
     */
    public static final int GetTeamList = 10193;
    public static final int GetTeamListBack = 10194;
    public static final String tamList="New team list Group by dept";

    public static final int isGetTeamList = 1019;//所有科別列表
    public static final int isGetTeamList_Yes =isGetTeamList*10+1;//ok
    public static final int isGetTeamList_No =isGetTeamList*10+2;//false

    public static final int isGetInfoList = 1017;//取得Info列表
    public static final int isGetInfoList_Yes =isGetInfoList*10+1;//ok
    public static final int isGetInfoList_No =isGetInfoList*10+2;//false
    public static final int isGetInfoList_Finish = isGetInfoList*10+3;//finish
    /**
     * Failure codes use base*100+21 and +22, here 101721 and 101722; being six digits they cannot
     * equal any five-digit base*10+k code of a four-digit base.
     */
    public static final int isGetInfoList_Fail_NetworkError = isGetInfoList*100+21;
    public static final int isGetInfoList_Fail_unknow = isGetInfoList*100+22;
    /**
     * 10174 to 10177 for the detail and next-page codes carry on the 1017*10+k sequence past
     * isGetInfoList_Finish at 10173.
     */
    public static final int GetInfoNextPage = 10176;
    public static final int GetInfoNextPage_NoNewPage = 10177;

    public static final int GetInfoDetailBack = 10175;
    public static final int GetInfoDetail = 10174;

    public static final String newInfoList="new Info list";
    public static final String newStringForDetail="Target News String";
    public static final String infotringForDetail="Target Info String";
    public static final String infoType="Get Info type";

    public static final int GetBabyPictureListByNewYearAndMonth =10105;
    /**
     * GetBabyPictureList is the base for the isGetBabyPictureList codes further down, which derive
     * 10101 to 10103 by base*10+k and 101021, 101022 by base*100+21 and +22.
     */
    public static final int GetBabyPictureList =1010;
    public static final int GetBabyPictureListAtIndex = 10101;
    public static final String babyPictureYearMonthIndex="new year and month of baby picture";
    public static final String babyPictureList="new baby picture list";
    public static final String babyPictureIndex="baby picture index";
    public static final String babyPictureTotalPage="Total page of baby picture";

    /**
     * The literals below are 1016*10+k, but numbered differently from the derived families: error
     * takes 10161, finish 10162, next page 10163, no record 10164.
     */
    public static final int isGetStartDurgsReader = 1016;
    public static final int isGetStartDurgsReader_Finish = 10162;
    public static final int isGetStartDurgsReader_GetNextPage = 10163;
    public static final int isGetStartDurgsReader_Error = 10161;
    public static final int isGetStartDurgsReader_NoRecorder = 10164;

    /**
     * Cancel outcomes are 1015*10+k written out: error 10151, finish 10152, internal error 10153,
     * again 10154.
     */
    public static final int isGetStartOnlineBookingCancal = 1015;
    public static final int isGetStartOnlineBookingCancal_Finish = 10152;
    public static final int isGetStartOnlineBookingCancal_Error = 10151;
    public static final int isGetStartOnlineBookingCancal_Again = 10154;
    public static final int isGetStartOnlineBookingCancal_InternalError = 10153;

    /**
     * Reader outcomes use 1014*10+1 through +7 as literals: error 10141 and finish 10142, init
     * finish and error 10143 and 10144, no record 10145, step1 finish and error 10146 and 10147.
     */
    public static final int isGetStartOnlineBookingReader = 1014;
    public static final int isGetStartOnlineBookingReader_Finish = 10142;
    public static final int isGetStartOnlineBookingReader_Error = 10141;
    public static final int isGetStartOnLineBookingReader_NoRecorder = 10145;
    public static final int isGetStartOnlineBookingReader_init_Finish = 10143;
    public static final int isGetStartOnlineBookingReader_init_Error = 10144;
    public static final int isGetStartOnlineBookingReader_step1_Finish = 10146;
    public static final int isGetStartOnlineBookingReader_step1_Error = 10147;

    /**
     * Step 2 outcomes are 10131 to 10136, that is 1013*10+1 to +6, with error first and finish
     * second.
     */
    public static final int isGetStartOnlineBookingStep2 = 1013;
    public static final int isGetStartOnlineBookingStep2_Finish = 10132;
    public static final int isGetStartOnlineBookingStep2_Error = 10131;
    public static final int isGetStartOnlineBookingStep2_Error_Timeout = 10133;
    public static final int isGetStartOnlineBookingStep2_Error_false = 10134;
    public static final int isGetStartOnlineBookingStep2_GetNewUser = 10135;
    public static final int isGetStartOnlineBookingStep2_GetCreateUser = 10136;

    /**
     * Step 1 outcomes are 1012*10+k literals, 10121 to 10124, again with error at +1 and finish at
     * +2.
     */
    public static final int isGetStartOnlineBookingStep1 = 1012;
    public static final int isGetStartOnlineBookingStep1_Error = 10121;
    public static final int isGetStartOnlineBookingStep1_Finish = 10122;
    public static final int isGetStartOnlineBookingStep1_Finish_WithPara = 10123;
    public static final int isGetStartOnlineBookingStep1_Error_WrongDate = 10124;

    //有無本月掛號資訊
    public static final int isGetGetRegisterClinicList = 1011;
    /**
     * These five literals are isGetGetRegisterClinicList (1011) times 10 plus 1 to 5, in the order
     * yes, no, finish, false, unknown.
     */
    public static final int isGetRegisterClinicList_Yes = 10111;
    public static final int isGetRegisterClinicList_No = 10112;
    public static final int isGetRegisterClinicList_Finish = 10113;
    public static final int isGetRegisterClinicList_False = 10114;
    public static final int isGetRegisterClinicList_UnKnow = 10115;
    public static final int OnLineBookingUserInfoDataInputData=1901;

    //定時器
    public static final int stopService = 1001;
    /**
     * 10011 and 10012 are stopService*10+1 and +2.
     */
    public static final int stopServiceRightNow = stopService*10+1;
    public static final int stopServiceChangeClinicRightNow = stopService*10+2;
    public static final int keepAlive =1002;
    public static final int keepAliveSecondCountdown = 2;//保持Internet暢通的時間
    /**
     * 1003 yields 10031 yes, 10032 no and 10033 finish by base*10+k; the clinic-hour and rest-list
     * bases 1004 and 1007 below use the same three slots.
     */
    public static final int isGetRegisterListData = 1003;
    public static final int isGetRegisterListData_Yes = isGetRegisterListData*10+1;
    public static final int isGetRegisterListData_No = isGetRegisterListData*10+2;
    public static final int isGetRegisterListData_Finsh = isGetRegisterListData*10+3;
    public static final int isGetClinicHourListData = 1004;
    public static final int isGetClinicHourListDataReturn_Yes = isGetClinicHourListData*10+1;
    public static final int isGetClinicHourListDataReturn_No = isGetClinicHourListData*10+2;
    public static final int isGetClinicHourListDataReturn_Finsh = isGetClinicHourListData*10+3;
    public static final int isNetworkOn = 1005;
    /**
     * 1006 is the next base value, not isNetworkOn*10+k like the Return codes of the neighbouring
     * families.
     */
    public static final int isNetowrkOnReturn = 1006;
    public static final int isGetClinicHourRestListData = 1007;
    public static final int isGetClinicHourRestListDataReturn_Yes= isGetClinicHourRestListData*10+1;
    public static final int isGetClinicHourRestListDataReturn_No= isGetClinicHourRestListData*10+2;
    public static final int isGetClinicHourRestListDataReturn_Finsh= isGetClinicHourRestListData*10+3;

    public static final int isGetNewsList = 1008;
    public static final int isGetNewsList_Yes= isGetNewsList *10+1;
    public static final int isGetNewsList_No= isGetNewsList *10+2;
    public static final int isGetNewsList_Finish= isGetNewsList *10+3;
    /**
     * News failures use 1008*100+21 = 100821 and 100822, six digits, apart from the 10081 to 10083
     * outcomes above.
     */
    public static final int isGetNewsList_Fail_NetworkError = isGetNewsList*100+21;
    public static final int isGetNewsList_Fail_unknow = isGetNewsList*100+22;

    public static final int isGetBabyPictureList_Yes= GetBabyPictureList *10+1;
    public static final int isGetBabyPictureList_No= GetBabyPictureList *10+2;
    public static final int isGetBabyPictureList_Finish= GetBabyPictureList *10+3;
    public static final int isGetBabyPictureList_Fail_NetworkError = GetBabyPictureList*100+21;
    public static final int isGetBabyPictureList_Fail_unknow = GetBabyPictureList*100+22;

    public static final int GetClassroomList = 1009;
    public static final int isGetClassroomList_Yes = GetClassroomList*10+1;
    public static final int isGetClassroomList_No = GetClassroomList*10+2;
    public static final int isGetClassroomList_Finish = GetClassroomList*10+3;
    public static final int isGetClassroomList_Fail_NetworkError = GetClassroomList*100+21;
    public static final int isGetClassroomList_Fail_unknow = GetClassroomList*100+22;

    /**
     * 10094 and 10095 continue 1009*10+k after isGetClassroomList_Finish at 10093.
     */
    public static final int isGetClassroomListRegister_Error = 10094;
    public static final int isGetClassroomListRegister_Finish = 10095;

    public static final int GetBabyPageNextPage = 10104;

    /**
     * GetBabyPageNextPage is already five digits, so base*10+k gives six-digit codes here, 101041
     * to 101044.
     */
    public static final int GetBabypageNextPage_finiish = GetBabyPageNextPage*10+1;
    public static final int GetBabypageNextPage_Fail_NetworkError = GetBabyPageNextPage*10+2;
    public static final int GetBabypageNextPage_Fail_unknow = GetBabyPageNextPage*10+3;
    public static final int GetBabypageNextPage_noNext = GetBabyPageNextPage*10+4;

    /**
     * 1906 and 1907 use base*10+k: 19061 to 19063 for daily clinic hours, 19071 and 19072 for the
     * dept list.
     */
    public static final int isGetClinicHourDailyListData = 1906;
    public static final int isGetClinicHourDailyListDataReturn_Yes = isGetClinicHourDailyListData*10+1;
    public static final int isGetClinicHourDailyListDataReturn_No = isGetClinicHourDailyListData*10+2;
    public static final int isGetClinicHourDailyListDataReturn_Finsh = isGetClinicHourDailyListData*10+3;

    public static final int isGetDeptListData = 1907;
    public static final int isGetDeptListData_Yes = isGetDeptListData*10+1;
    public static final int isGetDeptListData_No = isGetDeptListData*10+2;

    public static final int SericeStopAndRestart = 1902;
    public static final int ServiceAlreadyStop = 1903;

    public static final int returnToMainMenu = 1904;

    //AsyncTask
    public static final int AsyncTask_GetClinicHourTable = 3001;
    public static final int AsyncTask_GetClinicHourRestTable = 3002;
    public static final int AsyncTask_GetNewRegisterNO = 3003;
    public static final int AsyncTask_OnlineBooking_Step1 = 3004;
    public static final int AsyncTask_OnlineBooking_Step2 = 3005;
    public static final int AsyncTask_OnlineBookingReader = 3006;
    /**
     * The two reader sub-tasks are 3006*10+1 = 30061 and 30062, beside the plain task codes 3001
     * to 3009.
     */
    public static final int AsyncTask_OnlineBookingReader_AfterGetDataInput = AsyncTask_OnlineBookingReader*10+1;
    public static final int AsyncTask_OnlineBookingReader_GetVideoCode = AsyncTask_OnlineBookingReader*10+2;
    public static final int AsyncTask_OnlineBookingReaderCancal = 3007;
    public static final int AsyncTask_ClassrommRegister = 3008;
    public static final int AsyncTask_DurgsRegister = 3009;

    public static final int getClinicHourListData = 4001;
    public static final int getRegisterListData = 4002;
    public static final int getClinicHourRestListData = 4003;
    public static final int getRemindListData = 4004;
    public static final int getRegisterClinicList = 4005;

    //QA
    public static final int qa = 5030;
    /**
     * The QA screen-style ids run 5030 to 5033, while the QA request families below use separate
     * bases 5103, 5201, 5301 and 5401.
     */
    public static final int qaAddNew = 5031;
    public static final int qaDetail = 5032;
    public static final int qaReply = 5033;

    /**
     * 5103 yields 51031 finish, 51032 network error, 51033 unknown and 51034 next page.
     */
    public static final int GetQA = 5103;
    public static final int GetQA_Finish = GetQA*10+1;
    public static final int GetQA_Fail_NetworkError = GetQA*10+2;
    public static final int GetQA_Fail_Unknow = GetQA*10+3;
    public static final int GetQA_NextPage = GetQA*10+4;

    public static final int GetQA_AddNew = 5201;
    public static final int GetQA_AddNew_Finish = GetQA_AddNew*10+1;
    /**
     * This one uses base*100+12, giving 520112 rather than the 52012 that base*10+2 would give;
     * the other outcomes of this base are 5201*10+1 and +3 to +9.
     */
    public static final int GetQA_AddNew_Fail = GetQA_AddNew*100+12;
    public static final int GetQA_AddNew_Fail_NetworkError = GetQA_AddNew*10+3;
    public static final int GetQA_AddNew_Fail_Unknow = GetQA_AddNew*10+4;
    public static final int GetQA_AddNew_Get_VideoCod = GetQA_AddNew*10+5;
    public static final int GetQA_AddNew_Get_VideoCod_NetworkError = GetQA_AddNew*10+6;
    public static final int GetQA_AddNew_Get_VideoCod_Unknow = GetQA_AddNew*10+7;
    public static final int GetQA_AddNew_AskQuestion = GetQA_AddNew*10+8;
    public static final int GetQA_AddNew_AskQuestion_Finish = GetQA_AddNew*10+9;
    /**
     * Written as literals, 52021 and 52022 sit just above this family's 52011 to 52019 run.
     */
    public static final int GetQA_AddNew_AskQuestion_NetworkError = 52021;
    public static final int GetQA_AddNew_AskQuestion_Unknow = 52022;

    public static final int GetQADetail = 5301;
    /**
     * 5301*10+1 to +3 give 53011 finish, 53012 network error and 53013 unknown.
     */
    public static final int GetQADetail_Finish = GetQADetail*10+1;
    public static final int GetQADetail_Fail_NetworkError = GetQADetail*10+2;
    public static final int GetQADetail_Fail_Unknow = GetQADetail*10+3;

    public static final int GetQA_Reply = 5401;
    public static final int GetQA_Reply_Finish = GetQA_Reply*10+1;
    /**
     * As with GetQA_AddNew_Fail, the failure code is base*100+12 = 540112, while the others here
     * are 54011, 54013 and 54014.
     */
    public static final int GetQA_Reply_Fail = GetQA_Reply*100+12;
    public static final int GetQA_Reply_Fail_NetworkError = GetQA_Reply*10+3;
    public static final int GetQA_Reply_Fail_Unknow = GetQA_Reply*10+4;

    public static final String qaList="all QAList";
    public static final String qaDetailUrl="url string of QA detail";
    public static final String qaNowIndex="Index of qa detail";
    public static final String qaReplyList="all QA reply List";
    public static final String questionList="a list of user ask";
    public static final String questionBack="a answer after post ask";

    //Drugs
    public static final String drugsIndex="drugs index";

    //Notification service
    public static final String remindSetupDataString = "remindSetupDataString";
    public static final String remindNotificationString = "notification content";

    //ClasstroomRegister
    public static final String classRoomRegisterUrl ="Classroom register url string";
    public static final String classRoomRegisterPara ="Classroom register user input data";
    public static final String classRoomRegisterResult ="Classroom register result";
    public static final String departSelectType ="type";

//classRoom class
    public static final String clinicID = "clinic Index";

    public static final String newClinicHourRestList ="new Clinic Hour Rest list";
    public static final String newClinicHourList ="new Clinic Hour list";
    public static final String newClinicHourDeptList ="new Clinic Hour Dept list";
    public static final String classRoomList ="new classroom list";
    public static final String drugsResult ="new drugs list";

    //Register List
    public static String newRegisterList="new Register List";
    //dept list
    public static String newRegisterDeptList="all dept List of register";
    /**
     * This field and the two register-list keys above lack final, so they are mutable static state
     * shared by the whole process: any class can reassign them, they are not compile-time
     * constants, and a switch cannot use them as case labels.
     */
    public static String newRegisterDeptList_NoDataMemo="no data yet";
    public static final String deptIndex="Dept List Group by Index";

    //Online Booking
    public static final String onLinebookingReaderParams= "On Line query paramemter";
    public static final String onLinebookingReaderResult= "On Line booking result";
    public static final String onLineBookingReaderCancelID="On line booking cancal id";
    public static final String onLineBookingReaderCancelResult="On line booking cancal result";
    public static final String onLineBookingParaValue="Online booking Para Value";
    public static final String onLineBookingRemindParaValue="Online booking para remind Para";
    public static final String onLineBookingInputParaValue="Online booking input Para Value";
    public static final String onLineBooking_UserID="user id of new user";
    public static final String onLineBooking_Birthday="birthday of new user";
    public static final String onLineBooking_UserCount="OnLine booking User Count";
    public static final String onLineBookingResult="OnLine booking result";
    public static final String onLineBookingStep1Result="OnLine booking step1 result";
    public static final String  onLineBookingURL="Online booking UrlString";
    public static final String  onLineBookingInputSessionValue="Online booking input Session Value";
    public static final String passwordString="passwordString";
    public static final String userInfoString="userInfoString";
    public static final String deptInfoString="deptInfoString";


    // mobile register
    public static final String newRegisterClinicHourList="new Register Clinic Hour List";
    public static final String newRegisterClinicHourList_Year="new Register Clinic Hour List Year";
    public static final String newRegisterClinicHourList_Month="new Register Clinic Hour List Month";
    public static final String newRegisterClinicHourList_Day="new Register Clinic Hour List Day";
    /**
     * _maxDate and _MaxDate differ only in the case of one letter in their names, and their texts
     * also differ, so they are two separate keys.
     */
    public static final String newRegisterClinicHourList_maxDate="new Register Clinic Hour List maxDate";
    public static final String newRegisterClinicHourList_MaxDate="new Register Clinic Hour Max Date";
    public static final String newRegisterClinicHourList_DoctorList="new Register Clinic Hour DoctorList";



    public static final String drugsPara ="drugs para";


    //Mobilecrm
    public static final int CRMRequstServerFail=7000;
    /**
     * The CRM codes are plain literals between 7000 and 7023 with no base*10 derivation;
     * CRMRequstServerFail just above is 7000.
     */
    public static final int CRMRequstDataFail=7001;
    public static final int CRMLoginSuccess=7002;
    public static final int CRMGetPlanSuccess=7003;
    public static final int CRMGetArticleListSuccess=7004;
    public static final int CRMGetArticleLoadSuccess=7005;
    public static final int CRMGetLabListSuccess=7006;
    public static final int CRMGetMsgListSuccess=7007;
    public static final int CRMDeleteMsgListItemSuccess=7009;
    public static final int CRMInsertMsgListItemSuccess=7010;
    public static final int CRMLoadMoreMsgListItemSuccess=7011;
    public static final int CRMInsertOrUpdateBSSuccess=7012;
    public static final int CRMGetBSListSuccess=7013;
    public static final int CRMDeleteBSListItemSuccess=7014;
    public static final int CRMInsertOrUpdateBPSuccess=7015;
    public static final int CRMGetBPListSuccess=7016;
    public static final int CRMDeleteBPListItemSuccess=7017;
    public static final int CRMInsertOrUpdateBMISuccess=7018;
    public static final int CRMGetBMIListSuccess=7019;
    public static final int CRMDeleteBMIListItemSuccess=7020;
    public static final int CRMSIGNOUT=7021;
    public static final int CRMGetDMReportSuccess=7022;
    public static final int CRMGetLabReportSuccess=7023;

    /**
     * Three entries, so valid indexes are 0 to 2: morning, afternoon and night sessions in that
     * order.
     */
    public static final String timeList[] = {"上午","下午","夜間"};
    /**
     * roomList[n-1] names consulting room n, so index 0 is 一診 and index 9 is 十診, ten entries in
     * all.
     */
    public static final String roomList[] = {"一診","二診","三診","四診","五診","六診","七診","八診","九診","十診"};
    /**
     * dayList holds the Chinese numerals one to ten, at index n-1 for number n.
     */
    public static final String dayList[] = {"一","二","三","四","五","六","七","八","九","十"};
    /**
     * Index 0 holds no day name; indexes 1 to 7 run Sunday to Saturday, the same numbering as
     * java.util.Calendar's DAY_OF_WEEK, and index 8 repeats Sunday so 8 also maps to a name.
     */
    public static final String weekday[] = {"","星期日","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};

    //new media server
    public static final String callService = "com.dradetor.mobile.ansn.sned.to.service";
    /**
     * Both texts begin with com.dradetor.mobile.ansn, the same ansn as UnitEName[0], and differ
     * after that prefix.
     */
    public static final String callActivity = "com.dradetor.mobile.ansn.send.to.userinterface";
    public static final String intenType = "Intent.Flag";



}
