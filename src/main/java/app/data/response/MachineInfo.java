/*
 * Machine record with two static nested parts, a status holding an integer value and a data part
 * holding an info string, each read through a getter.
 */
package app.data.response;

public class MachineInfo {

    private MachineStatus status;


    public MachineStatus getStatus() {
        return status;
    }

    private MachineData data;

    public MachineData getData() {
        return data;
    }

    public static class MachineData {
        private String info;

        public String getInfo() {
            return this.info;
        }
    }

    public static class MachineStatus {

        private int value;

        public int getValue() {
            return this.value;
        }


    }
}
