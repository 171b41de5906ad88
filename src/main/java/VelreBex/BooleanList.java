package VelreBex;

class BooleanList extends TypedList {
   public boolean getBoolean(int index) {
      Boolean value = (Boolean)super.items.get(index);
      return value;
   }
}
