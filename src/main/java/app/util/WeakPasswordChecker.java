/*
 * Flags a password as weak when it holds three equal digits in a row, or three digits in a row
 * that step by one up or down.
 */
package app.util;

import java.util.regex.Pattern;

public class WeakPasswordChecker {


    /**
     *
     * @param originPW 待验证的密码
     * @return 密码如存在弱密码规则返回true, 强密码返回false
     */
    public static boolean isWeakPassword(String originPW){

        try{
            //检测是否包含三个或三个以上的重复数字 ex 222,111..以此类推.
            if(Pattern.matches(".*(\\d)\\1{2,}.*",originPW)){
                return true;
            }else{
                char[] pw = originPW.toCharArray();
                StringBuilder digitBuilder = new StringBuilder();
                int temp = 0; //coefficient
                // Each adjacent pair adds one mark: "1" when the first digit is one more, "0" when
                // it is one less, otherwise "-". For example, "x123y" gives "-00-", whose "00"
                // matches below, while "1213" gives "01-" and does not match.
                for(int i = 0;i < pw.length;i++ ){
                    if(i + 1 >= pw.length)break;
                    temp = 0;
                    if(Character.isDigit(pw[i]) && Character.isDigit(pw[i+1])){
                        temp = Integer.parseInt(String.valueOf(pw[i])) - Integer.parseInt(String.valueOf(pw[i+1]));
                        //顺序减 系数为1
                        if(temp == 1){
                            digitBuilder.append("1");
                        }
                        //逆序减 系数为-1
                        if(temp == -1){
                            digitBuilder.append("0");
                        }
                    }
                    if(temp != 1 && temp != -1){
                        digitBuilder.append("-");
                    }

                }
                //检测是否包含递增和递减的子串
                return Pattern.matches(".*([0-1])\\1{1,}.*",digitBuilder.toString());
            }
        }catch (Exception e){
            // A null password throws inside the try and is reported as not weak.
            return false;
        }
    }
}
