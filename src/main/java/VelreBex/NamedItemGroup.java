/*
 * Mutable holder pairing a name with a list of NamedItem entries; getters return whatever was last
 * set, including null.
 */
package VelreBex;

import java.util.List;

class NamedItemGroup
{
    private String name;
    private List<NamedItem> items;

    public List<NamedItem> getItems() {

        return items;
    }

    public void setItems(List<NamedItem> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
