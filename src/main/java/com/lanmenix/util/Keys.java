/*
 * Holds the exact text of field names that are read from server request results and used as Intent
 * extra names, so callers look values up through one shared constant. Lookups match this text
 * exactly, including case, so the string value matters rather than the constant's name.
 * ServiceMenuHandler and UpgradeChecker read several of these keys. They read EP_ID, URL, TYPE,
 * WALLET_NUM and FORCE_VERSION, and also use literals whose text equals VERSION, ACC_NUM,
 * IN_WALLET and OUT_WALLET.
 */
package com.lanmenix.util;

public class Keys {

    public static final String ALL_REC_SUM = "AllRecSum";
    public static final String AUTH_NUM = "AuthNum";
    public static final String MSG = "Msg";
    public static final String CODE = "Code";
    public static final String MSG_CODE = "MsgCode";
    public static final String STATUS = "Status";
    public static final String BANK_NUM = "BankNum";
    public static final String BATCH_NUM = "BatchNum";
    public static final String BUSINESS_NUM = "BusinessNum";
    public static final String BUSINESS_NAME = "BusinessName";
    public static final String FEE_CATEGORY = "FeeCategory";
    /**
     * These three values start with a lower-case letter, unlike most keys here, and a lookup only
     * matches if the case is the same.
     */
    public static final String COLOR_BG = "colorBg";
    public static final String COLOR_TEXT = "colorText";
    public static final String SHOW_HEAD = "showHead";
    public static final String LOGIN_STATUS_TIME = "LoginStatusTime";
    public static final String TOTAL_TIMES = "TotalTimes";
    public static final String USED_TIMES = "UsedTimes";
    public static final String NEWS_NUM = "NewsNum";
    public static final String PIC_VERSION = "PicVersion";

    public static final String PHONE = "Phone";
    public static final String ONLY_PHONE_NUM = "OnlyPhoneNum";
    public static final String EMAIL = "Email";
    public static final String QQ = "QQ";
    /**
     * Package-private, so only classes in com.lanmenix.util can use this key.
     */
    static final String IS_DEFAULT_PWD = "IsDefaultPWD";
    public static final String IS_SELF = "IsSelf";
    public static final String DAY = "Day";
    public static final String MONTH = "Month";
    public static final String OPT_TIME = "OptTime";
    public static final String OPT_NAME = "OptName";
    public static final String OPT_PLACE = "OptPlace";
    /**
     * The value is lower camel case, so "UserRole" would not match it.
     */
    public static final String USER_ROLE = "userRole";
    public static final String PIC_COUNT = "PicCount";
    public static final String AUDITING = "Auditing";
    /**
     * UpgradeChecker.onCancel reads this field from the GetVersionInfo result to decide whether
     * closing the upgrade dialog also closes the activity.
     */
    public static final String FORCE_VERSION = "ForceVersion";

    // 字段具体内容
    public static final String AFFIX_NAME = "AffixName";
    public static final String AFFIX_LENGTH = "AffixLength";
    public static final String CATEGORY_ID = "CategoryID";
    /**
     * ServiceMenuHandler uses this as the extra name carrying epID to BankTransfer, VirtualCard
     * and WalletTransfer, so a receiving screen must read it with the same text.
     */
    public static final String EP_ID = "EPID";
    public static final String CARD_ACC_NUM = "CardAccNum";
    public static final String RANDOM = "Random";
    public static final String POSITION = "position";
    public static final String QUESTION_SETTED = "QuestionSetted";
    public static final String QUESTION_ID = "QuestionID";
    public static final String ANSWER = "Answer";
    public static final String ANSWER_TIME = "AnswerTime";
    public static final String QUESTION_CONTENT = "QuestionContent";
    /**
     * The stored text is "IsCanCancle", and lookups match that spelling rather than the constant's
     * name.
     */
    public static final String IS_CAN_CANCEL = "IsCanCancle";
    /**
     * ServiceMenuHandler puts the water request code (100001 or 100002) under this name when it
     * opens WaterController.
     */
    public static final String TYPE = "Type";
    public static final String SHOW_OPT_NAME = "ShowOptName";
    /**
     * The value is "Logo", not "BankLogo", so the field read is whatever the source names "Logo".
     */
    public static final String BANK_LOGO = "Logo";

    public static final String SEX = "Sex";
    public static final String ADDRESS = "address";
    public static final String DATA = "data";
    public static final String VALUE = "Value";
    public static final String REASON = "Reason";
    public static final String TYPE_NAME = "TypeName";
    public static final String TYPE_NUM = "TypeNum";
    public static final String TIME = "Time";
    public static final String TIMES = "Times";
    public static final String MANAGER_FEE = "ManagerFee";
    public static final String PERSON_ID = "PersonID";
    public static final String EP_NAME = "EPName";
    public static final String LOCATION_NAME = "LocationName";
    public static final String DEVICE_NAME = "DeviceName";
    public static final String DOOR_NAME = "DoorName";
    public static final String BLE_ID = "BleID";
    public static final String HAS_AFFIX = "HasAffix";
    public static final String DISABLE_DATE = "DisableDate";
    public static final String IS_NEED_PWD = "IsNeedPwd";
    public static final String BANK_NAME = "BankName";
    public static final String IS_AUTO = "IsAuto";
    public static final String CARD_CODE = "CardCode";
    public static final String BANK_TYPE = "BankType";
    public static final String ACC_NAME = "AccName";
    public static final String ACC_DEP_NAME = "AccDepName";
    public static final String ACC_TYPE = "AccType";
    /**
     * Its text equals the literal "AccNum" that ServiceMenuHandler.urlParams places in the
     * GetH5Url parameters JSON.
     */
    public static final String ACC_NUM = "AccNum";
    public static final String BANK_CARD_NUM = "BankCardNum";
    public static final String CARD_NAME = "CardName";
    public static final String CARD_STATUS = "CardStatus";
    public static final String CARD_NUM = "CardNum";
    public static final String CARD_NO = "CardNo";
    public static final String CARD_TYPE = "CardType";
    public static final String DEFAULT_CARD = "DefaultCard";
    public static final String MAIN_OR_VICE = "MainOrVice";
    public static final String DATE = "Date";
    public static final String CARD_STATUS_NUM = "CardStatusNum";
    public static final String OPEN_DATE = "OpenDate";
    public static final String CLOSE_TIME = "CloseTime";
    public static final String DISCOUNT = "Discount";
    /**
     * The same text serves twice: as the field read from the GetH5Url result and as the extra name
     * handed to Web and WaterController.
     */
    public static final String URL = "Url";
    public static final String PIC_ID = "PicId";
    public static final String FILE_ID = "FileID";
    public static final String FILE_SIZE = "FileSize";
    /**
     * The stored text is "Promt", and lookups match that exact spelling.
     */
    public static final String PROMT = "Promt";
    public static final String TITLE = "Title";
    public static final String CONTENT = "Content";
    public static final String PERIOD = "Period";
    public static final String ICON = "Icon";
    public static final String ACTION = "action";
    public static final String ID_TYPE = "IDType";
    public static final String ID_NO = "IDNo";
    public static final String PHOTO = "Photo";
    /**
     * Its text equals the literal "Version" that UpgradeChecker.showUpdateDialog reads from the
     * GetVersionInfo result.
     */
    public static final String VERSION = "Version";
    public static final String PASSWORD = "Password";
    /**
     * Entirely lower case, unlike the other parameter-style keys.
     */
    public static final String PARAM_JSON = "paramjson";
    public static final String UNIT = "Unit";


    public static final String TRANS_INTERFACE_TYPE = "TransInterfaceType";
    public static final String PAY_REC_NUM = "PayRecNum";
    public static final String PHOTO_VERSION = "PhotoVersion";

    public static final String IS_DEFAULT = "IsDefault";
    /**
     * ServiceMenuHandler.checkInWallet reads this from each out-wallet row and sends it in the
     * in-wallet query.
     */
    public static final String WALLET_NUM = "WalletNum";
    /**
     * Both values equal the literal extra names that ServiceMenuHandler.goWalletTransfer uses for
     * the two wallet Bundles.
     */
    public static final String IN_WALLET = "inWallet";
    public static final String OUT_WALLET = "outWallet";

    public static final String REAL_MONEY = "RealMoney";
    public static final String MONEY = "Money";
    public static final String TOTAL_MONEY = "TotalMoney";
    public static final String WALLET_NAME = "WalletName";
    public static final String WALLET_MONEY = "WalletMoney";
    public static final String PIC = "Pic";
    public static final String NEED_MONEY = "NeedMoney";
}
