package VelreBex;

class BooleanList extends TypedList {
   public boolean getBoolean(int index) {
      return (Boolean)super.items.get(index);
   }
}
