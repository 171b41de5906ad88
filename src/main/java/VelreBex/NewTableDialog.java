/*
 * Defines a modal dialog where the user picks a table-creation procedure, fills in its visible
 * parameters in a table and runs it through a nested progress dialog. Procedures are collected
 * with addProcedure before display fills the combo box, and each selection rebuilds the
 * ParameterInfo list and table model. Create turns the values into a name-to-string map inside an
 * OperationResult. ProgressDialog runs the ProgressListener task on a worker thread while its
 * modal loop shows status; a state value and a shared lock decide what its button does and whether
 * a late worker result is still applied.
 */
package VelreBex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class shows a dialog to specify the required parameters and define a
 * new table
 */
@SuppressWarnings(value = {"unchecked"})
public class NewTableDialog extends JDialog implements ActionListener, ListSelectionListener {

    // Owner frame, used to centre this dialog and as owner of the progress dialog.
    private JFrame parentFrame;
    private JButton createButton;
    private JButton closeButton;
    // Filled from procedures only in display; its action events drive loadParameters.
    private JComboBox<Procedure> procedureCombo;
    private JLabel descriptionLabel;
    private JTable parameterTable;
    private javax.swing.JLabel paramNameLabel;
    // Shows the prompt of the selected parameter row, while paramNameLabel above it shows that
    // row's description.
    private LabelTextArea paramDescArea;
    // Default label font, captured before buildUi so the description and parameter-name labels can
    // derive italic and bold variants from it.
    private Font baseFont;

    // Created once in the constructor and reused for every Create click; each submit hands it a
    // fresh OperationResult.
    private ProgressDialog progressDialog;

    // Candidate procedures, filled by addProcedure before display; when this is empty, display
    // shows a message instead of the dialog.
    private ArrayList<Procedure> procedures;
    // Set by loadParameters; submit refuses to run while this or parameters is still null.
    private Procedure selectedProcedure;
    // Visible parameters of selectedProcedure, rebuilt on every selection; the table model is
    // built over this same list, so submit reads the typed values back through param.getValue.
    private ArrayList<ParameterInfo> parameters;

    /**
     * Constructs a new dialog
     */
    public NewTableDialog(JFrame frame) {
        super(frame, Messages.translate("Define New Table"), true);
        // A fresh JLabel reports the look-and-feel's label font.
        baseFont = new JLabel().getFont(); // get the default font
        this.parentFrame = frame;
        buildUi();
        // Must exist before setProgressListener is called, since that method forwards the task to
        // it.
        progressDialog = new ProgressDialog(parentFrame);
        procedures = new ArrayList<>();
    }

    /**
     * Shows the dialog modally
     */
    public void display() {
        if (procedures.size() > 0) {
            for (Procedure procedure : procedures) {
                procedureCombo.addItem(procedure);
            }

            // The listener is attached only after the items are added, so filling the combo does
            // not trigger loadParameters; the explicit selection below does, because setting the
            // selected item fires the combo's action event.
            procedureCombo.addActionListener(this);

            // automatically select the first item
            if (procedureCombo.getItemCount() > 0) {
                procedureCombo.setSelectedIndex(0);
            }

            this.setLocationRelativeTo(parentFrame);
            // Modal, so this call blocks until the dialog is disposed by Close, a successful
            // Create or the window close button.
            this.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(this,
                    ErrorFactory.getText("No procedure to create the schema was found."));
        }
    }

    /**
     * Adds a new procedure to the list
     */
    public void addProcedure(Procedure procedure) {
        procedures.add(procedure);
    }

    /**
     * Sets the object that provides time consuming operation
     * @param task the operation to be done
     */
    public void setProgressListener(ProgressListener task) {
        // Forwards straight to the progress dialog; with no task set, runTask skips the execute
        // call.
        progressDialog.setTask(task);
    }

    /** ActionListener implementation */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == procedureCombo) {
            loadParameters();
        } else if (e.getSource() == closeButton) {
            this.dispose();
        } else if (e.getSource() == createButton) {
            if (parameterTable.isEditing()) parameterTable.getCellEditor().stopCellEditing(); // keep the value still being typed
            // clear the table selection before submitting
            parameterTable.clearSelection();
            submit();
        }
    }

    /** ListSelectionListener implementation */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // When the selection is cleared the row is -1, and the info panel keeps its previous text.
        int row = parameterTable.getSelectedRow();
        if (row >= 0) {
            // Rows exist only after setParameters installs a ParameterTableModel, so the cast
            // holds whenever a row is selected.
            ParameterTableModel model = (ParameterTableModel) parameterTable.getModel();
            ParameterInfo param = model.getParameter(row);
            paramNameLabel.setText(param.getDescription());
            paramDescArea.setText(param.getPrompt());
        }
    }

    // private methods

    /**
     * Starts the process to create a new Schema 
     */
    private void submit() {
        // Both stay null until loadParameters has run for a selected procedure.
        if (selectedProcedure == null || parameters == null) {
            JOptionPane.showMessageDialog(this,
                    wrapHtml(Messages.translate("Please select a procedure.")));
            return;
        }

        // Maps parameter name to string value; a missing required parameter is left out, and an
        // empty optional free-text one is stored as null.
        HashMap parameterValues = new HashMap<>();
        boolean requiredMissing = false;
        String missingParam = "";
        // Every parameter is checked even after one is found missing; the message is shown only
        // once the loop ends.
        for (ParameterInfo param : parameters) {
            String name = param.getName();
            Object objValue = param.getValue();

            String value;
            if (objValue == null) {
                value = null;
            } else if (param.getType() == boolean.class) {
                value = ((Boolean)objValue).booleanValue() ? "True" : "False";
            } else {
                value = (String)objValue;
                // An empty free-text value becomes null, while a parameter with a choices list
                // keeps its empty string; either way a required one counts as missing. Example: a
                // required parameter with no choices and value "" becomes null and sets
                // requiredMissing.
                if (StringUtil.isNullOrEmpty(param.getChoices()) && StringUtil.isNullOrEmpty(value)) {
                    value = null;
                }

            }

            if (param.isRequired() && StringUtil.isNullOrEmpty(value)) {
                requiredMissing = true;
                missingParam = param.getDescription();
            } else {
                parameterValues.put(name, value);
            }
        }

        if (requiredMissing) {
            JOptionPane.showMessageDialog(this,
                    wrapHtml(Messages.translate("Please specify the required parameters.")));
            return;
        }

        // The result carries the procedure name and values into the task, which fills in its
        // success and error state.
        OperationResult result = new OperationResult(selectedProcedure.getName(), parameterValues);
        progressDialog.setResult(result);
        // Blocks until the progress dialog is disposed, whether after finishing, an error or a
        // cancel.
        progressDialog.showDialog();

        // Otherwise this dialog stays open so the user can change the values and try again.
        if (result.isSuccess()) {
            this.dispose();
        }
    }

    /**
     * Loads the parameters of the newly selected procedure
     */
    private void loadParameters() {
        Object object = procedureCombo.getSelectedItem();
        if (object == null) {
            return;
        }
        
        // Every combo item was added from procedures, so the cast holds.
        selectedProcedure = (Procedure)object;
        descriptionLabel.setText(selectedProcedure.getDescription());
        // Clears the info panel, since the row it described belongs to the previous procedure.
        paramNameLabel.setText("");
        paramDescArea.setText("");

        int paramCount = selectedProcedure.getParameterCount();

        // add parameters
        parameters = new ArrayList<>();
        // Hidden parameters get no ParameterInfo, so indexes in parameters do not match procedure
        // indexes; values are keyed by name instead.
        for (int i = 0; i < paramCount; i++) {
            if (!selectedProcedure.isParameterHidden(i)) {
                String id = selectedProcedure.getParameterType(i);
                String name = selectedProcedure.getParameterName(i);
                String description = selectedProcedure.getParameterDescription(i);
                String prompt = selectedProcedure.getParameterPrompt(i);
                Class dataType = String.class;
                String[] choices = selectedProcedure.getParameterChoices(i);
                // Choices are joined with commas, e.g. {"A","B"} gives "A,B"; null or empty gives
                // "".
                String choice = (choices == null || choices.length == 0) ? "" : String.join(",", choices);                
                Object defaultValue = selectedProcedure.getParameterDefault(i);
                boolean required = selectedProcedure.isParameterRequired(i);
                // The type id is matched without regard to case, so "Bool" or "BOOLEAN" also gives
                // a boolean parameter.
                if (StringUtil.equalsIgnoreCase(id, "bool") || StringUtil.equalsIgnoreCase(id, "boolean")) {
                    dataType = boolean.class;
                    // The default becomes true only for the text "true" in any case; the cast
                    // assumes the procedure returns its default as a String.
                    defaultValue = StringUtil.equalsIgnoreCase((String)defaultValue, "true");
                }
                ParameterInfo param = new ParameterInfo(name, description, prompt, dataType, choice, defaultValue, required);
                parameters.add(param);
            }
        }

        setParameters(parameters);
    }

    /**
     * Sets the parameters array into the dialog
     */
    private void setParameters(ArrayList<ParameterInfo> parameters) {        
        // A new model is built for each selection rather than updating the old one.
        ParameterTableModel model = new ParameterTableModel(parameters);
        parameterTable.setModel(model);
        // Refreshes the UI of every component in the dialog after the model swap; this also reruns
        // LabelTextArea.updateUI, which is why that class sets its label look there.
        SwingUtilities.updateComponentTreeUI(this);
    }

    /** Shows a text with the given HTML text wrapped and formatted */
    private String wrapHtml(String text) {
        // The text is escaped before newlines become <br /> tags, so only those tags reach the
        // HTML; the fixed 300px paragraph width makes the message box wrap long lines.
        return "<html><body><p style='width: 300px;'>"
                + StringUtil.escapeHtml(text).replace("\n", "<br />") + "</p></body></html>";
    }

    /** Builds the UI */
    private void buildUi() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // procedure selection at the top
        JPanel procedurePanel = new JPanel(new BorderLayout());
        procedurePanel.add(new JLabel(Messages.translate("Table Schema Type")), BorderLayout.NORTH);
        procedureCombo = new JComboBox<>();
        procedurePanel.add(procedureCombo, BorderLayout.CENTER);
        // Placeholder shown until loadParameters replaces it with the selected procedure's
        // description.
        descriptionLabel = new JLabel(" Creates a schema file based on the specified report.");
        descriptionLabel.setFont(baseFont.deriveFont(Font.ITALIC));
        procedurePanel.add(descriptionLabel, BorderLayout.SOUTH);
        mainPanel.add(procedurePanel, BorderLayout.NORTH);

        // parameters table in the center
        JPanel parametersPanel = new JPanel(new BorderLayout());
        parametersPanel.setBorder(BorderFactory.createEmptyBorder(7, 2, 7, 2));
        parametersPanel.add(new JLabel(Messages.translate("Please specify the parameters below to define a new table")), BorderLayout.NORTH);
        LineBorder lineBorder = new LineBorder(Color.BLACK, 1);
        EmptyBorder paddingBorder = new EmptyBorder(3, 3, 3, 3);
        CompoundBorder tableBorder = new CompoundBorder(lineBorder, paddingBorder);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(tableBorder);
        parameterTable = new JTable();
        parameterTable.setTableHeader(null);
        parameterTable.setGridColor(Color.lightGray);
        // With both flags on, a click selects a single cell, which lets the editor below read the
        // selected column.
        parameterTable.setColumnSelectionAllowed(true);
        parameterTable.setRowSelectionAllowed(true);
        parameterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // the first column is not editable, the others start editing with a single click
        DefaultCellEditor editor = new DefaultCellEditor(new JTextField()) {
            @Override
            public boolean isCellEditable(EventObject event) {
                parameterTable.requestFocus();
                // Editing is refused in the first column and when no column is selected (-1); with
                // the click count of 1 below, one click on any other column starts editing.
                return parameterTable.getSelectedColumn() != 0 && parameterTable.getSelectedColumn() != -1;
            }
        };
        editor.setClickCountToStart(1);
        // Registered for Object.class, so it is used for columns whose model reports no more
        // specific class.
        parameterTable.setDefaultEditor(Object.class, editor);
        // Row selection changes update the info panel through valueChanged.
        parameterTable.getSelectionModel().addListSelectionListener(this);
        tablePanel.add(parameterTable);
        parametersPanel.add(tablePanel, BorderLayout.CENTER);

        // selected parameter information below the table
        JPanel infoPanel = new JPanel(new BorderLayout());
        infoPanel.setBorder(new LineBorder(Color.BLACK, 1));
        paramNameLabel = new JLabel();
        paramNameLabel.setFont(baseFont.deriveFont(baseFont.getStyle() | Font.BOLD));
        infoPanel.add(paramNameLabel, BorderLayout.NORTH);
        paramDescArea = new LabelTextArea("");
        infoPanel.add(paramDescArea, BorderLayout.CENTER);
        infoPanel.setPreferredSize(new Dimension(350, 60));
        parametersPanel.add(infoPanel, BorderLayout.SOUTH);
        mainPanel.add(parametersPanel, BorderLayout.CENTER);

        // buttons at the bottom
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        createButton = new JButton(Messages.translate("Create"));
        createButton.setPreferredSize(new Dimension(100, 30));
        createButton.addActionListener(this);
        buttonsPanel.add(createButton);
        closeButton = new JButton(Messages.translate("Close"));
        closeButton.setMnemonic(KeyEvent.VK_C);
        closeButton.setPreferredSize(new Dimension(100, 30));
        closeButton.addActionListener(this);
        buttonsPanel.add(closeButton);
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

        add(mainPanel);
        this.setSize(480, 500);
        this.setMinimumSize(new Dimension(480, 500));
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * This modal dialog shows the progress of the operation
     */
    class ProgressDialog extends javax.swing.JDialog implements ActionListener {

        /**
         * connectingText and progressText use the same message key, so the working and ready
         * states show the same status text.
         */
        private final String connectingText = Messages.translate("Connecting and getting table information from the server. Please wait ...");
        private final String successText = Messages.translate("The new table was defined successfully.");
        private final String cancelText = Messages.translate("The operation to define the new table was canceled. Please wait ...");
        private final String progressText = Messages.translate("Connecting and getting table information from the server. Please wait ...");
        private final String errorText = Messages.translate("Unknown error happened during the process to define the new table.");

        /**
         * Written from the worker thread and the event thread; runTask and abort change it under
         * lock, and actionPerformed reads it to choose the button's action.
         */
        private WorkerState state;
        private String errorMessage;
        private JFrame owner;
        private javax.swing.JLabel statusLabel;
        private javax.swing.JButton actionButton;

        // sync locker for concurrency checking
        private final Object lock = new Object();

        // worker thread for the time consuming operation in background
        private volatile Thread worker;

        // the task to be done
        private ProgressListener task;

        // the task result
        private OperationResult result;

        /**
         * Constructs the dialog
         * @param owner the owner frame
         */
        public ProgressDialog(JFrame owner) {
            super(owner, Messages.translate("Define New Table"), true);

            this.owner = owner;
            this.errorMessage = null;
            this.state = WorkerState.WS_READY;
            buildUi();
        }

        /**
         * Sets the task to be done in background thread
         * @param task the operation to be done
         */
        public void setTask(ProgressListener task) {
            this.task = task;
        }

        /**
         * Sets the object that receives the outcome of the task
         * @param result the schema creation result object
         */
        public void setResult(OperationResult result) {
            // Resets state so a repeated run starts from ready with no old error message.
            this.result = result;
            this.errorMessage = null;
            this.state = WorkerState.WS_READY;
        }

        /**
         * Shows the dialog modally and synchronously
         */
        public void showDialog() {
            this.pack();
            this.setLocationRelativeTo(owner);
            // The worker starts before setVisible because setVisible blocks in a modal loop; the
            // worker's invokeLater updates run inside that loop.
            startWorker();
            this.setVisible(true); // doesn't return until the dialog is closed            
        }

        /** ActionListener implementation */
        @Override
        public void actionPerformed(ActionEvent e) {
            // The button closes the dialog in every state except working, where it cancels;
            // WS_ABORTING has no case, so a click while aborting does nothing.
            switch (state) {
                case WS_READY:
                    this.dispose();
                    break;
                case WS_WORKING:
                    abort();
                    break;
                case WS_FINISHED:
                    this.dispose();
                    break;
                case WS_ERROR:
                    this.dispose();
                    break;
            }
        }

        // private methods

        /**
         * Starts the background thread
         */
        private void startWorker() {
            worker = new Thread(() -> runTask());
            worker.start();
        }

        /** Refreshes the view in Working Mode */
        private void markWorking() {
            errorMessage = null;
            state = WorkerState.WS_WORKING;
            // refreshView is posted to the event thread because this runs on the worker.
            SwingUtilities.invokeLater(this::refreshView);
        }

        /** Refreshes the view in Finished Mode */
        private void markFinished() {
            errorMessage = null;
            state = WorkerState.WS_FINISHED;
            SwingUtilities.invokeLater(this::refreshView);
        }

        /** Refreshes the view in Error Mode */
        private void markError() {
            worker = null;
            state = WorkerState.WS_ERROR;
            SwingUtilities.invokeLater(this::refreshView);
        }

        /** Refreshes the view in Ready Mode */
        private void markReady() {
            // Clearing worker makes a still-running runTask drop its outcome, since it returns
            // once worker is no longer its own thread.
            worker = null;
            state = WorkerState.WS_READY;
            // Reached on the event thread from abort, so refreshView runs directly before the
            // dialog is disposed and showDialog returns.
            refreshView();
            this.dispose();
        }

        /**
         * Performs the operation in background and updates the state with its result.
         */
        private void runTask() {
            // The result is read into a local before the task runs, so a later setResult does not
            // change what this run reports.
            OperationResult result = this.result;
            synchronized (lock) {
                markWorking();
            }

            if (task != null && result != null) {
                task.execute(result);
            }

            synchronized (lock) {
                // After abort cleared worker, or a newer run replaced it, this run's outcome is
                // discarded.
                if (worker != Thread.currentThread()) return;
                if (result.isSuccess()) {
                    markFinished();
                } else {
                    if (result == null || StringUtil.isNullOrEmpty(result.getErrorMessage())) {
                        // Falls back to the generic error text when the task left no message.
                        errorMessage = errorText;
                    } else {
                        errorMessage = result.getErrorMessage();
                    }
                    markError();
                }
            }
        }

        /** Aborts the background thread if it is still working */
        private void abort() {
            synchronized (lock) {
                try {
                    state = WorkerState.WS_ABORTING;
                    if (worker != null) {
                        // Interrupts the worker; whether the task stops depends on it checking the
                        // interrupt.
                        worker.interrupt();
                        refreshView();
                    }
                } catch (Exception ex) {
                    // ignore any exception    
                }
            }

            // Runs after the lock is released; markReady clears worker so the interrupted run
            // ignores its result, then closes the dialog.
            markReady();
        }

        /** Reflects the new state in the UI */
        private void refreshView() {
            // Each label and button change is posted with invokeLater and lands after this call;
            // only the tree refresh and pack below run at once.
            switch (state) {
                case WS_READY:
                    SwingUtilities.invokeLater(() -> statusLabel.setText(progressText));
                    SwingUtilities.invokeLater(() -> setButton(true, "Finish"));
                    SwingUtilities.invokeLater(() -> actionButton.setMnemonic(KeyEvent.VK_F));
                    break;
                case WS_WORKING:
                    SwingUtilities.invokeLater(() -> statusLabel.setText(connectingText));
                    SwingUtilities.invokeLater(() -> setButton(true, "Cancel"));
                    SwingUtilities.invokeLater(() -> actionButton.setMnemonic(KeyEvent.VK_C));
                    break;
                case WS_ABORTING:
                    SwingUtilities.invokeLater(() -> statusLabel.setText(cancelText));
                    SwingUtilities.invokeLater(() -> setButton(false, "Finish"));
                    SwingUtilities.invokeLater(() -> actionButton.setMnemonic(KeyEvent.VK_F));
                    break;
                case WS_FINISHED:
                    SwingUtilities.invokeLater(() -> statusLabel.setText(successText));
                    SwingUtilities.invokeLater(() -> setButton(true, "Finish"));
                    SwingUtilities.invokeLater(() -> actionButton.setMnemonic(KeyEvent.VK_F));
                    break;
                case WS_ERROR:
                    // errorMessage is read when the posted task runs, not when it is posted.
                    SwingUtilities.invokeLater(() -> showError(errorMessage));
                    SwingUtilities.invokeLater(() -> setButton(true, "Close"));
                    SwingUtilities.invokeLater(() -> actionButton.setMnemonic(KeyEvent.VK_C));
                    break;
            }

            SwingUtilities.updateComponentTreeUI(this);
            this.pack();
        }

        /** Shows the given error message, or the default one if it is empty */
        private void showError(String message) {
            // Example: an empty message gives "Error: " followed by errorText; the 300px body
            // width then makes the label wrap.
            message = String.format("Error: %s", StringUtil.isNullOrEmpty(message) ? errorText : message);
            message = String.format("<html><body style='width: 300px;'>%s</body></html>", message);
            statusLabel.setText(message);
        }

        /** Updates the button state and text */
        private void setButton(boolean enabled, String text) {
            actionButton.setEnabled(enabled);
            actionButton.setText(text);
        }

        /** Builds the UI */
        private void buildUi() {
            // put the status label in the center
            JPanel mainPanel = new JPanel(new BorderLayout());
            statusLabel = new JLabel("");
            statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
            statusLabel.setVerticalAlignment(SwingConstants.TOP);
            statusLabel.setPreferredSize(new Dimension(400, 100));
            statusLabel.setMaximumSize(new Dimension(400, 100));
            statusLabel.setOpaque(true);
            statusLabel.setBackground(mainPanel.getBackground());
            statusLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            mainPanel.add(statusLabel, BorderLayout.CENTER);

            // put the button in the south
            JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            actionButton = new JButton("Cancel");
            actionButton.setPreferredSize(new java.awt.Dimension(100, 30));
            actionButton.addActionListener(this);
            buttonsPanel.add(actionButton);

            add(mainPanel, BorderLayout.NORTH);
            add(buttonsPanel, BorderLayout.SOUTH);
            this.setSize(420, 200);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        }
    }

    /**
     * This class provides a text area that wrap the text like a JLabel
     */
    class LabelTextArea extends JTextArea {

        public LabelTextArea(String text) {
            super(text);
            // Three rows give the area its preferred height inside the info panel.
            this.setRows(3);
        }

        @Override
        public void updateUI() {
            // updateUI also runs from the JTextArea constructor and on every updateComponentTreeUI
            // call, so setting the label look here keeps it after a refresh would otherwise reset
            // these properties.
            super.updateUI();
            setLineWrap(true);
            setWrapStyleWord(true);
            // No highlighter, plus black-on-white selection colours, keep selected text looking
            // unselected.
            setHighlighter(null);
            setSelectedTextColor(Color.BLACK);
            setSelectionColor(Color.WHITE);
            setEditable(false);
            // Border, font and colours come from the Label defaults so the area matches a JLabel.
            setBorder(UIManager.getBorder("Label.border"));
            setFont(UIManager.getFont("Label.font"));
            setBackground(UIManager.getColor("Label.background"));
            setForeground(UIManager.getColor("Label.foreground"));
        }
    }

    /**
     * This class contains the localization messages used in this dialog and its progress dialog
     */
    static class Messages implements MessageSource {
        
        /**
         * Shared instance that translate passes to Localizer.format.
         */
        public static Messages INSTANCE = new Messages();

        /**
         * Maps English message keys to their text for Localizer.TRANSLATED_LOCALE.
         */
        private Hashtable<String, String> bundle = null;

        protected Messages() {
            bundle = new Hashtable<String, String>();
            bundle.put("Define New Table", "新規テーブルの定義");
            bundle.put("Table Schema Type", "テーブルスキーマタイプ");
            bundle.put("Please specify the parameters below to define a new table", "新しいテーブルを定義するには以下のパラメータを指定してください。");
            bundle.put("Create", "作成");
            bundle.put("Close", "閉じる(C)");
            bundle.put("A new table schema file was created successfully.", "新しいテーブルスキーマファイルが正常に作成されました。");
            bundle.put("The schema of the new table is available at: {0}.", "新しいテーブルスキーマの場所：{0}.");
            bundle.put("Connecting and getting table information from the server. Please wait ...", "サーバーに接続してテーブル情報を取得しています。しばらくお待ちください...");
            bundle.put("The new table was defined successfully.", "新しいテーブルが正常に定義されました。");
            bundle.put("The operation to define the new table was canceled. Please wait ...", "新しいテーブルを定義する操作がキャンセルされました。しばらくお待ちください...");
            bundle.put("Unknown error happened during the process to define the new table.", "新しいテーブルを定義するプロセス中に不明なエラーが発生しました。");
            bundle.put("Please select a procedure.", "手順を選択してください。");
            bundle.put("Please specify the required parameters.", "必要なパラメータを指定してください。");
            // Same key as an earlier put, so this text replaces that one in the table.
            bundle.put("Unknown error happened during the process to define the new table.", "新しいテーブルの定義中に不明なエラーが発生しました。");
        }

        /**
         * Returns the translation of the key for the given locale, or the key itself
         */
        @Override
        public String getMessage(String locale, String key) {
            // The key itself is the fallback for other locales and for keys not in the bundle.
            String value = key;

            // only the translated locale has entries in the bundle
            if (locale.equalsIgnoreCase(Localizer.TRANSLATED_LOCALE)) {
                String newValue = bundle.get(key);
                if (newValue != null) {
                    value = newValue;
                }
            }

            return value;
        }

        /**
         * Returns the message localized and formatted
         * @param msg string pattern
         * @param params parameters
         * @return message formatted
         */
        public static String translate(String msg, Object... params) {
            // Uses the shared instance, so every caller gets the same bundle.
            return Localizer.format(INSTANCE, msg, params);
        }
    }

    /** Internal states */
    enum WorkerState {
        WS_READY,
        WS_WORKING,
        /**
         * Set only by abort; refreshView shows the cancel text for it, and actionPerformed has no
         * case for it.
         */
        WS_ABORTING,
        WS_FINISHED,
        WS_ERROR
    }

}
