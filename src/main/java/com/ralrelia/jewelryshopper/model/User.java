/*
 * Account model holding member profile fields and read through helper methods. Integer constants
 * give the member types and auth states that isPromoter and the isAuth family compare against. The
 * string returnCode drives isFirstLogin, isQRCodeNotSet, isCompleted and setQrCodeUploaded.
 * getToken decrypts the stored token with a key derived from userId and ctime, and
 * getCompleteProgress turns filled profile fields into a percentage. Some checks read the app-wide
 * user from ApplicationDelegate rather than this instance.
 */
package com.ralrelia.jewelryshopper.model;

import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.util.MD5HashUtil;

public class User {

    /**
     * Values compared against memberType; isPromoter treats both PROMOTER (2) and SALESMAN (5) as
     * promoters.
     */
    public static final int MEMBER_TYPE_JEWELLER = 1;
    public static final int MEMBER_TYPE_PROMOTER = 2;
    public static final int MEMBER_TYPE_SUPPLIER = 3;
    public static final int MEMBER_TYPE_CONSULTANT = 4;
    public static final int MEMBER_TYPE_SALESMAN = 5;

    /**
     * Values compared against authState; 0 and -1 are distinct states, and only -1 makes
     * isAuthFail true.
     */
    public static final int STATE_NOT_AUTH = 0;
    public static final int STATE_AUTH = 1;
    public static final int STATE_AUDITING = 2;
    public static final int STATE_NOT_PASSED = -1;

    public String token;
    public long userId;
    public String ctime;
    public int memberType;
    public String tlsSign;
    public String memberName;
    public int authState;
    public String nickName;
    public String avatar;
    public String shopName;
    public int memberRank;
    public int clerkIsBinding;
    public String memberId;
    public String member_id;
    public String member_name;
    public String member_true_name;
    public String member_avatar;
    public String headPortrait;
    public String qrCode;
    /**
     * String code compared by exact value below: "100" means first login, "101" or "103" means the
     * QR code is not set, and "102" or "104" means completed.
     */
    public String returnCode;
    public int mid;
    public String shoperId;
    public String storeImageUrl;
    public String companyName;
    public String shopLogo;
    public String companyLogo;
    //消息数量
    public int messageCounts;
    public double totalSales;
    public double process;
    public String correntRate;
    public String nextRate;
    public String editor;

    //1:可分销 0:隐藏
    public String commissionFlag;
    public String commissionDesc;
    public String agePart;
    public String sex;
    public String workTime;
    public String marriageState;
    public int rank;
    public String userPhoneNumber;

    /**
     * 是否可以显示分销提现
     */
    public boolean isCommissionVisible() {
        // Calling equals on the literal makes a null flag return false instead of throwing.
        return "1".equals(commissionFlag);
    }

    /**
     * Counts one base point, plus one for each non-empty field among agePart, nickName, sex,
     * workTime and marriageState, plus one if the app-wide user is completed, for at most 7.
     */
    public int getCompleteProgress() {
        int progress = 1;

        if (!TextUtils.isEmpty(agePart)) {
            progress++;
        }

        if (!TextUtils.isEmpty(nickName)) {
            progress++;
        }

        if (!TextUtils.isEmpty(sex)) {
            progress++;
        }

        if (!TextUtils.isEmpty(workTime)) {
            progress++;
        }

        if (!TextUtils.isEmpty(marriageState)) {
            progress++;
        }

        // isUserInfoCompleted is static and checks the user held by ApplicationDelegate, not this
        // object, so another User instance still depends on the session user here.
        if (isUserInfoCompleted()) {
            progress++;
        }


        // Integer product, float division, then truncation: 7 points give 100, 3 give 42 (42.86),
        // 1 gives 14 (14.28).
        return (int) (progress * 100 / 7f);
    }


    /**
     * The key is the first 16 characters of MD5HashUtil.hashCode applied to userId joined with
     * ctime; a null ctime joins as the text null. That key then decrypts token.
     */
    public String getToken() {
        String temp = userId + ctime;
        String password;
        try {
            password = MD5HashUtil.hashCode(temp);
            password = password.substring(0, 16);
            password = MD5HashUtil.decrypt(token, password);
        } catch (Exception e) {
            password = token;
            e.printStackTrace();
        }
        return password;
    }

    /**
     * Falls back to headPortrait when avatar is null or empty; the result may still be null.
     */
    public String getAvatar() {
        if (TextUtils.isEmpty(avatar)) {
            return headPortrait;
        } else {
            return avatar;
        }
    }

    /**
     * Falls back to userPhoneNumber when nickName is null or empty.
     */
    public String getNickname() {
        if (TextUtils.isEmpty(nickName)) {
            return userPhoneNumber;
        } else {
            return nickName;
        }
    }

    public boolean isPromoter() {
        return memberType == MEMBER_TYPE_SALESMAN || memberType == MEMBER_TYPE_PROMOTER;
    }

    /**
     * Moves returnCode to "102" so that isCompleted becomes true, unless it is already "104",
     * which also counts as completed.
     */
    public void setQrCodeUploaded() {
        if (!"104".equals(returnCode)) {
            returnCode = "102";
        }
    }


    public boolean isAuth() {
        return authState == STATE_AUTH;
    }

    public boolean isAuditing() {
        return authState == STATE_AUDITING;
    }

    public boolean isAuthFail() {
        return authState == STATE_NOT_PASSED;
    }

    public boolean isCompleted() {
        return "104".equals(returnCode) || "102".equals(returnCode);
    }

    public boolean isFirstLogin() {
        return "100".equals(returnCode);
    }

    public boolean isQRCodeNotSet() {
        return "101".equals(returnCode) || "103".equals(returnCode);
    }

    /**
     * Built from the numeric userId, not from the memberId or member_id string fields.
     */
    public String getMemberId() {
        return String.valueOf(userId);
    }

    /**
     * Returns false when ApplicationDelegate holds no user.
     */
    public static boolean isUserInfoCompleted() {
        User user = ApplicationDelegate.getInstance().getUser();
        return user != null && user.isCompleted();
    }

    @Override
    public String toString() {
        return "User{" +
                "token='" + token + '\'' +
                ", userId=" + userId +
                ", ctime='" + ctime + '\'' +
                ", memberType=" + memberType +
                ", tlsSign='" + tlsSign + '\'' +
                ", memberName='" + memberName + '\'' +
                ", authState=" + authState +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", shopName='" + shopName + '\'' +
                ", memberRank=" + memberRank +
                ", clerkIsBinding=" + clerkIsBinding +
                ", memberId='" + memberId + '\'' +
                ", member_id='" + member_id + '\'' +
                ", member_name='" + member_name + '\'' +
                ", member_true_name='" + member_true_name + '\'' +
                ", member_avatar='" + member_avatar + '\'' +
                ", headPortrait='" + headPortrait + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", returnCode='" + returnCode + '\'' +
                ", mid=" + mid +
                ", shoperId='" + shoperId + '\'' +
                ", storeImageUrl='" + storeImageUrl + '\'' +
                ", companyName='" + companyName + '\'' +
                ", shopLogo='" + shopLogo + '\'' +
                ", messageCounts=" + messageCounts +
                '}';
    }
}
