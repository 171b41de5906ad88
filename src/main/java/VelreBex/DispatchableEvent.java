package VelreBex;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

class DispatchableEvent extends AWTEvent implements ActiveEvent {
   DispatchableEvent() {
      super(new Object(), 0);
   }

   @Override
   public void dispatch() {
   }
}
