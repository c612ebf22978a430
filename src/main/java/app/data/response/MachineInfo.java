package app.data.response;

public class MachineInfo {

    private MachineStatus status;


    public MachineStatus getStatus() {
        return status;
    }

    public static class MachineStatus {

        private int value;

        public int getValue() {
            return this.value;
        }


    }
}
