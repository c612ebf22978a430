/*
 * Holds one inner Item, returned by getChild, which carries an integer value and a list of card
 * strings; it does not extend BaseResponse.
 */
package app.data.response;

import java.util.List;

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

        private List<String> cardList;

        public List<String> getCardList() {
            return this.cardList;
        }

    }
}
