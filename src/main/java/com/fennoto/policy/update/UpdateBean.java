/*
 * Gson target for the version-check reply: a status of "1" means success, and data carries the
 * version record whose int appVersion is compared with the installed version code.
 */
package com.fennoto.policy.update;

public class UpdateBean {
    public String message;
    public String status;
    public ResultEntity data;

    public static class ResultEntity{
        public int id;
        public String appNo;
        public String appSys;
        public String appTyp;
        public String appUrl;
        public int appVersion;
        public String updateinf;
        public String msgInf;
        public String isTrue;
        public String newVersion;
        public String isCheck;
        public String msgCd;
    }
}
