package app.data.response;

public class AreaCodeResponse {

    private Item item;

    public Item getChild() {
        return this.item;
    }



    public class Item{

        private int value;

        public int getValue() {
            return this.value;
        }

    }
}
