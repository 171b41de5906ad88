package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import VelreBex.NewTableDialog;
import VelreBex.Procedure;

/**
 * The "Define New Table" dialog as a host shows it (on a display: CI runs the tests under xvfb-run): procedures from
 * DatabaseMetaData, values entered through the dialog's table model, Create runs the chosen one on the stand-in.
 */
public class NewTableDialogTest extends StandInTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Assume.assumeFalse("no display: CI runs the tests under xvfb-run", GraphicsEnvironment.isHeadless());
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.execute("CREATE PROCEDURE define_orders @label varchar(50), @region varchar(20) AS\n"
          + "CREATE TABLE orders AS SELECT @label AS label, @region AS region");
      stmt.execute("CREATE PROCEDURE define_notes @note varchar(50) AS CREATE TABLE notes AS SELECT @note AS note");
    }
  }

  /** The dialog with the stand-in's procedures named in the list, run with their values by a CallableStatement. */
  private static NewTableDialog dialog(List<String> calls, String... names) throws Exception
  {
    NewTableDialog dialog = onEdt(() -> new NewTableDialog(null));
    List<Procedure> procedures = new ArrayList<Procedure>();
    try (Connection conn = connect())
    {
      DatabaseMetaData md = conn.getMetaData();
      for (String name : names)
      {
        Procedure procedure = new Procedure(name, "Runs " + name);
        try (ResultSet rs = md.getProcedureColumns(null, null, name, "%"))
        {
          while (rs.next())
          {
            String column = rs.getString("COLUMN_NAME");
            String def = rs.getString("COLUMN_DEF");
            procedure.addParameter(column, rs.getString("TYPE_NAME"), column, "A " + rs.getString("TYPE_NAME"), null,
                def == null ? null : def.replaceAll("^'|'$", ""), def == null,
                rs.getShort("COLUMN_TYPE") == DatabaseMetaData.procedureColumnReturn);
          }
        }
        procedures.add(procedure);
        dialog.addProcedure(procedure);
      }
    }
    dialog.setProgressListener(result -> {
      calls.add(result.getName() + result.getValues());
      Procedure procedure = procedures.stream().filter(p -> p.getName().equals(result.getName())).findFirst().get();
      StringBuilder sql = new StringBuilder("{call " + procedure.getName() + "(");
      List<String> values = new ArrayList<String>();
      for (int i = 0; i < procedure.getParameterCount(); i++)
      {
        if (procedure.isParameterHidden(i)) continue;
        sql.append(values.isEmpty() ? "?" : ", ?");
        values.add(result.getValues().get(procedure.getParameterName(i)));
      }
      try (Connection conn = connect(); CallableStatement call = conn.prepareCall(sql.append(")}").toString()))
      {
        for (int i = 0; i < values.size(); i++) call.setString(i + 1, values.get(i));
        call.execute();
        result.setSuccess(true);
      }
      catch (SQLException e)
      {
        result.setErrorMessage(e.getMessage());
      }
    });
    return dialog;
  }

  @Test
  public void createRunsTheChosenProcedureWithTheEnteredValues() throws Exception
  {
    List<String> calls = new ArrayList<String>();
    NewTableDialog dialog = dialog(calls, "define_notes", "define_orders");
    Thread shown = new Thread(dialog::display);
    List<String> offEdt = new Vector<String>(); // the progress dialog repainted by its worker, off the event thread
    RepaintManager plain = RepaintManager.currentManager(dialog);
    RepaintManager.setCurrentManager(new RepaintManager()
    {
      @Override
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
      {
        if (!SwingUtilities.isEventDispatchThread() && Thread.currentThread() != shown) offEdt.add(c.getClass().getName());
        super.addDirtyRegion(c, x, y, w, h);
      }
    });
    shown.start();
    JTable table = waitFor(() -> dialog.isShowing() ? find(dialog, JTable.class, null) : null);
    SwingUtilities.invokeAndWait(() -> {
      find(dialog, javax.swing.JComboBox.class, null).setSelectedIndex(1);
      assertEquals("@label", table.getModel().getValueAt(0, 0));
      table.getModel().setValueAt("first", 0, 1);
      table.changeSelection(1, 1, false, false); // the last value typed into the cell, Create pressed without Enter
      table.editCellAt(1, 1);
      ((JTextField) table.getEditorComponent()).setText("east");
    });
    SwingUtilities.invokeLater(find(dialog, AbstractButton.class, "Create")::doClick);
    AbstractButton finish = waitFor(() -> {
      for (Window w : Window.getWindows())
      {
        AbstractButton b = w != dialog && w.isShowing() ? find(w, AbstractButton.class, "Finish") : null;
        if (b != null && b.isEnabled()) return b;
      }
      return null;
    });
    SwingUtilities.invokeLater(finish::doClick);
    shown.join(10000);
    RepaintManager.setCurrentManager(plain);
    assertEquals("[]", offEdt.toString());
    assertFalse("Create closes the dialog once the procedure ran", dialog.isShowing());
    assertEquals("[define_orders{@label=first, @region=east}]", calls.toString());
    try (Connection conn = connect(); Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT label, region FROM orders"))
    {
      assertTrue(rs.next());
      assertEquals("first east", rs.getString(1) + " " + rs.getString(2));
    }
  }

  @Test
  public void aRequiredParameterLeftEmptyIsRefused() throws Exception
  {
    List<String> calls = new ArrayList<String>();
    NewTableDialog dialog = dialog(calls, "define_notes"); // a single procedure is listed too
    Thread shown = new Thread(dialog::display);
    shown.start();
    waitFor(() -> dialog.isShowing() ? find(dialog, JTable.class, null) : null);
    SwingUtilities.invokeLater(find(dialog, AbstractButton.class, "Create")::doClick);
    JOptionPane pane = waitFor(() -> {
      for (Window w : Window.getWindows())
      {
        JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
        if (p != null) return p;
      }
      return null;
    });
    assertTrue(String.valueOf(pane.getMessage()), String.valueOf(pane.getMessage()).contains("Please specify the required parameters."));
    SwingUtilities.invokeLater(find(pane, AbstractButton.class, "OK")::doClick);
    waitFor(() -> pane.isShowing() ? null : pane);
    SwingUtilities.invokeLater(find(dialog, AbstractButton.class, "Close")::doClick);
    shown.join(10000);
    assertEquals("[]", calls.toString());
    try (Connection conn = connect(); ResultSet rs = conn.getMetaData().getTables(null, null, "notes", null))
    {
      assertFalse(rs.next());
    }
  }

  private static <T> T onEdt(Callable<T> task) throws Exception
  {
    List<T> out = new ArrayList<T>();
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        out.add(task.call());
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
    return out.get(0);
  }

  private static <T> T waitFor(Callable<T> probe) throws Exception
  {
    for (int i = 0; i < 400; i++)
    {
      T found = probe.call();
      if (found != null) return found;
      Thread.sleep(50);
    }
    throw new AssertionError("the dialog did not get there");
  }

  /** The first component of the type (with the text, for a button) under the container. */
  private static <T extends Component> T find(Container c, Class<T> type, String text)
  {
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return type.cast(child);
      T found = child instanceof Container ? find((Container) child, type, text) : null;
      if (found != null) return found;
    }
    return null;
  }

  // a run canceled while its task goes on leaves the next run alone when the task ends
  @Test
  public void aCanceledRunLeavesTheNextRunAlone() throws Exception
  {
    NewTableDialog dialog = dialog(new ArrayList<String>(), "define_notes");
    List<Thread> workers = new Vector<Thread>();
    Semaphore first = new Semaphore(0);
    Semaphore second = new Semaphore(0);
    dialog.setProgressListener(result -> {
      workers.add(Thread.currentThread());
      (workers.size() == 1 ? first : second).acquireUninterruptibly();
      result.setSuccess(true);
    });
    Thread shown = new Thread(dialog::display);
    shown.start();
    JTable table = waitFor(() -> dialog.isShowing() ? find(dialog, JTable.class, null) : null);
    SwingUtilities.invokeAndWait(() -> table.getModel().setValueAt("n", 0, 1));
    SwingUtilities.invokeLater(find(dialog, AbstractButton.class, "Create")::doClick);
    waitFor(() -> workers.size() == 1 ? workers : null);
    AbstractButton action = waitFor(() -> {
      for (Window w : Window.getWindows())
      {
        AbstractButton b = w != dialog && w.isShowing() ? find(w, AbstractButton.class, "Cancel") : null;
        if (b != null) return b;
      }
      return null;
    });
    SwingUtilities.invokeLater(action::doClick);
    waitFor(() -> action.isShowing() ? null : action);
    SwingUtilities.invokeLater(find(dialog, AbstractButton.class, "Create")::doClick);
    waitFor(() -> workers.size() == 2 && action.isShowing() ? workers : null);
    first.release();
    workers.get(0).join(10000);
    SwingUtilities.invokeAndWait(() -> {});
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals("Cancel", action.getText());
    second.release();
    waitFor(() -> "Finish".equals(action.getText()) && action.isEnabled() ? action : null);
    SwingUtilities.invokeLater(action::doClick);
    shown.join(10000);
    assertFalse("Create closes the dialog once the procedure ran", dialog.isShowing());
  }
}
