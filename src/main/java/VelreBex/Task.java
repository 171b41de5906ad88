package VelreBex;

public interface Task {
   void run();
}
