package VelreBex;

class ItemList extends TypedList {
   public Item getItem(int index) {
      return (Item)this.items.get(index);
   }
}
