package VelreBex;

class DelimitedValueReader implements ValueIterator {
   private Cursor source;
   private int columnIndex;
   private ColumnDef column;
   private boolean parsed;
   private DelimitedValueReader.Tokens tokens;

   public DelimitedValueReader(Cursor source, int columnIndex, ColumnDef column) {
      this.source = source;
      this.columnIndex = columnIndex;
      this.column = column;
   }

   @Override
   public void reset(boolean reparse) throws Exception {
      if (reparse) {
         this.parsed = false;
      }

      if (this.tokens != null) {
         this.tokens.reset();
      }

   }

   @Override
   public boolean next() throws Exception {
      if (!this.parsed) {
         this.splitValues();
      }

      return this.tokens != null && this.tokens.next();
   }

   @Override
   public String getValue(String name) throws Exception {
      return this.tokens != null ? this.tokens.current(name) : null;
   }

   @Override
   public boolean isFor(ColumnDef other) {
      return this.column == other;
   }

   private String getDelimiter() throws Exception {
      String delimiter = ColumnOptions.getDelimiter(this.column);
      return ExceptionFormatter.isEmpty(delimiter) ? "," : delimiter;
   }

   private void splitValues() throws Exception {
      this.parsed = true;
      String value = (String)this.source.getValue(this.columnIndex);
      String delimiter = this.getDelimiter();
      String[] parts = ExceptionFormatter.split(value, delimiter);
      this.tokens = new DelimitedValueReader.Tokens(parts);
   }

   static class Tokens {
      private String[] values;
      private int position;

      public Tokens(String[] values) {
         this.values = values == null ? new String[]{null} : values;
         this.position = -1;
      }

      public int size() {
         return this.values.length;
      }

      public boolean next() {
         ++this.position;
         return this.position < this.size();
      }

      public void reset() {
         this.position = -1;
      }

      public String current(String name) {
         return this.position >= 0 && this.position < this.size() ? this.values[this.position] : null;
      }
   }
}
