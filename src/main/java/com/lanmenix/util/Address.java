/*
 * Holds fixed string values as constants with no state or logic: one URI-shaped callback string
 * and many bare operation names.
 */
package com.lanmenix.util;

public class Address {
    //固定回调地址
    public static final String PAY_CALL_BACK = "callback://lanmenixPayCallBack";
    /**
     * Values are case-sensitive. Most begin with a capital letter, but lanmenixPayByOtherType,
     * getPayTypeFromAggregate and getNewsPic begin in lower case, so changing their casing changes
     * the value.
     */
    public static final String GET_H5_URL = "GetH5Url";
    public static final String LANMENIX_PAY_BY_OTHER_TYPE = "lanmenixPayByOtherType";

    /**
     * Unlike its neighbours, this constant has package access and is visible only inside
     * com.lanmenix.util.
     */
    static final String CHECK_PASSWORD = "CheckPassword";
    /**
     * Public static final String literals are compile-time constants, so Java inlines them into
     * any class that reads them. After editing a value, recompile the classes that use it.
     */
    public static final String CHECK_PWD_ANSWER = "CheckPwdAnswer";
    public static final String ACCOUNT_LOGIN = "AccountLogin";
    public static final String REPORT_LOST = "ReportLost";
    public static final String SET_DEFAULT = "SetDefault";
    public static final String APPLY_FOR_CARD = "ApplyForCard";
    public static final String GET_NOTICE = "GetNotice";
    public static final String GET_DEAL_REC = "GetDealRec";
    public static final String COMMIT_ADVICE = "CommitAdvice";
    public static final String GET_ADVICE = "GetAdvice";
    public static final String GET_RECHARGE_DETAIL = "GetRechargeDetail";
    public static final String GET_SUBSIDY_DETAIL = "GetSubsidyDetail";
    public static final String GET_CONSUMPTION_DETAIL = "GetConsumptionDetail";
    public static final String DOWNLOAD_FILE = "DownloadFile";
    public static final String GET_VERSION_INFO = "GetVersionInfo";
    public static final String GET_ACC_INFO = "GetAccInfo";
    public static final String MODIFY_ACC_PASSWORD = "ModifyAccPassword";
    public static final String RESET_ACC_PASSWORD = "ResetAccPassword";
    public static final String SEND_MSG_CODE = "SendMsgCode";
    /**
     * Constant names do not always mirror the casing of their values. SEARCH_EPS and GET_EPS hold
     * "SearchEPs" and "GetEPs", and the QR names keep "QR" in capitals.
     */
    public static final String SEARCH_EPS = "SearchEPs";
    public static final String UPLOAD_ACC_PHOTO = "UploadAccPhoto";
    public static final String GET_EPS = "GetEPs";
    public static final String GET_ACC_CARD_INFO = "GetAccCardInfo";
    public static final String GET_DOOR_AUTHORITY = "GetDoorAuthority";
    public static final String GET_DEVICE_INFO = "GetDeviceInfo";
    public static final String GET_PASSWORD_QUESTION = "GetPasswordQuestion";
    public static final String PASSWORD_PROTECT = "PasswordProtect";
    public static final String GET_ACC_PHOTO = "GetAccPhoto";
    public static final String UNSIGN_BANK_CARD = "UnsignBankCard";
    public static final String SIGN_BANK_CARD = "SignBankCard";
    public static final String GET_BINDED_BANK_CARD = "GetBindedBankCard";
    public static final String GET_HISTORY_BANK_CARD = "GetHistoryBankCard";
    public static final String GET_WALLET_MONEY = "GetWalletMoney";
    public static final String GET_TRANSFER_IN_WALLET = "GetTransferInWallet";
    public static final String GET_TRANSFER_OUT_WALLET = "GetTransferOutWallet";
    public static final String WALLET_TRANSFER = "WalletTransfer";
    public static final String GET_SIGNABLE_BANK = "GetSignableBank";
    public static final String BANK_TRANSFER = "BankTransfer";
    public static final String GET_BANK_TRANSFER_WALLET = "GetBankTransferWallet";
    public static final String GET_ORDER_BY_NUM = "GetOrderByNum";
    public static final String GET_BROADCAST_AFFIX = "GetBroadcastAffix";
    public static final String GET_BUSINESS_PHOTO = "GetBusinessPhoto";
    public static final String GET_PAY_TYPE_FROM_AGGREGATE = "getPayTypeFromAggregate";
    public static final String QR_EVENT = "QREvent";
    public static final String GET_QR_CODE = "GetQRCode";
    public static final String GET_QR_TRANSFER_WALLET = "GetQRTransferWallet";
    public static final String QR_PAY = "QRPay";
    public static final String QR_TRANSFER = "QRTransfer";
    public static final String DEDUCT_MONEY = "DeductMoney";
    public static final String GET_RANDOM_NUMBER = "GetRandomNumber";
    public static final String GET_CONSUME_AUTHORITY = "GetConsumeAuthority";
    public static final String GET_ORDER_BY_CODE = "GetOrderByCode";
    public static final String GET_OPT_REC = "GetOptRec";
    public static final String GET_DEAL_SUM = "GetDealSum";
    public static final String GET_AUDITING_RECORD = "GetAuditingRecord";
    /**
     * The value uses the mixed casing "CtWallet", although the constant name is split as
     * CT_WALLET.
     */
    public static final String CENSUS_CT_WALLET = "CensusCtWallet";
    public static final String GET_CARD_PICK_NOTICE = "GetCardPickNotice";
    public static final String GET_CARD_PACKAGE_INFO = "GetCardPackageInfo";
    public static final String GET_NEWS_PIC = "getNewsPic";
    public static final String GET_CARD_PIC = "GetCardPic";
    public static final String GET_TRANSFER_DETAIL = "GetTransferDetail";
}
