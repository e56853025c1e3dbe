package versata.vls;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Versata logic server's session class (the Advantage host
 * can't be had here). It holds the host's tables in memory, loaded from a plain
 * text file: a row a line, the entity, then ATTR=value pairs; blank lines and
 * lines that start with # are skipped. It keeps the messages raised on it.
 * Host writes leave a transaction in progress until commit(); rollback() puts
 * the tables back as they were before the first write.
 */
public class VSORBSessionImpl implements Session {

	private Map<String, List<Map<String, Object>>> moTables = new HashMap<>();

	// The tables as they were when the transaction began, null when none is in progress
	private Map<String, List<Map<String, Object>>> moSaved = null;

	private List<String> moMessages = new ArrayList<>();

	public VSORBSessionImpl(String fsTablesFile) throws IOException {
		for (String lsLine : Files.readAllLines(Paths.get(fsTablesFile))) {
			String[] lsWords = lsLine.trim().split("\\s+");
			if (lsWords[0].length() == 0 || lsWords[0].startsWith("#")) {
				continue;
			}
			Map<String, Object> loRow = new HashMap<>();
			for (int liIdx = 1; liIdx < lsWords.length; liIdx++) {
				int liEq = lsWords[liIdx].indexOf('=');
				loRow.put(lsWords[liIdx].substring(0, liEq), lsWords[liIdx].substring(liEq + 1));
			}
			getRows(lsWords[0]).add(loRow);
		}
	}

	/**
	 * The rows of an entity, to read.
	 */
	public List<Map<String, Object>> getRows(String fsEntity) {
		return moTables.computeIfAbsent(fsEntity, lsKey -> new ArrayList<>());
	}

	/**
	 * The rows of an entity, to change: begins a transaction if none is in progress.
	 */
	public List<Map<String, Object>> getRowsForUpdate(String fsEntity) {
		if (moSaved == null) {
			moSaved = copyOf(moTables);
		}
		return getRows(fsEntity);
	}

	public boolean isTransactionInProgress() {
		return moSaved != null;
	}

	public void commit() {
		moSaved = null;
	}

	public void rollback() {
		if (moSaved != null) {
			moTables = moSaved;
			moSaved = null;
		}
	}

	public void addMessage(String fsMessage) {
		moMessages.add(fsMessage);
	}

	/**
	 * The messages raised on this session, oldest first; the host clears the list once shown.
	 */
	public List<String> getMessages() {
		return moMessages;
	}

	private static Map<String, List<Map<String, Object>>> copyOf(Map<String, List<Map<String, Object>>> foTables) {
		Map<String, List<Map<String, Object>>> loCopy = new HashMap<>();
		for (Map.Entry<String, List<Map<String, Object>>> loTable : foTables.entrySet()) {
			List<Map<String, Object>> loRows = new ArrayList<>();
			for (Map<String, Object> loRow : loTable.getValue()) {
				loRows.add(new HashMap<>(loRow));
			}
			loCopy.put(loTable.getKey(), loRows);
		}
		return loCopy;
	}
}
