/*
 * Exercises file logging, the SQLite helper, shared preferences and AES through their public
 * helpers, all against Robolectric's application context. The log test drives LogUtils through
 * init, write and uninit, then backdates sibling files to check pruning. The database tests open
 * DatabaseHelper with a file name, version 1 and a list of CREATE statements, and feed it Score
 * rows that supply their own insert SQL and bound values. Query results come back as TableRows
 * holding every column as text, or as null for an empty table.
 */
package cn.jj.sdkcomtools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jj.sdkcomtools.utils.Container.TableRow;
import cn.jj.sdkcomtools.utils.Interface.ITableRow;

/** Log files, SQLite tables, preferences, AES. */
@RunWith(RobolectricTestRunner.class)
public class ToolsStorageTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A caller's row: one player's score. */
    static class Score implements ITableRow {
        final String name;
        final int points;

        Score(String name, int points) {
            this.name = name;
            this.points = points;
        }

        @Override
        public String insertSql() {
            return "INSERT INTO score (name, points) VALUES (?, ?)";
        }

        @Override
        public Object[] fields() {
            // The order must match the placeholders in insertSql: name first, then points.
            return new Object[] {name, points};
        }
    }

    /**
     * Every call with the same file name and version 1 opens the same database, so the test
     * expects the schema to run only while it is not yet built.
     */
    private DatabaseHelper openScores(String file) {
        return new DatabaseHelper(ctx, file, 1,
                Arrays.asList("CREATE TABLE score (name TEXT NOT NULL, points INTEGER)"));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void logWritesDatedFileAndPrunesOldOnes() throws Exception {
        File dir = new File(ctx.getFilesDir(), "logs");
        String base = new File(dir, "game.log").getPath();
        // Log files take the base path plus "-" and today's date as yyyy-MM-dd, so the test
        // rebuilds that suffix to find the file.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        assertTrue(LogUtils.initLog(base, LogUtils.Info));
        // At the Info level logI is written, while logII is below the threshold and dropped.
        LogUtils.logI("Main", "start", "level 3");
        LogUtils.logII("Main", "too detailed");
        LogUtils.uninit();

        File todays = new File(base + "-" + today);
        String text = read(todays);
        // The entry reads level, timestamp and tag in brackets, then the message parts joined by
        // ", ".
        assertTrue(text, text.matches("\\[INFO \\] \\[[-0-9: .]+\\] \\[Main\\] start, level 3\\s*"));

        // four older days beside today's file; keep 3 removes the two oldest
        long now = System.currentTimeMillis();
        for (int day = 1; day <= 4; day++) {
            File old = new File(dir, "game.log-2020-01-0" + day);
            Files.write(old.toPath(), "x".getBytes());
            // Each file is dated 10 minus day days back, so day 1 is nine days old and day 4 six
            // days old, which makes 01-01 and 01-02 the oldest.
            assertTrue(old.setLastModified(now - (10 - day) * 86400000L));
        }
        LogUtils.clearExpiredLogs(base, 3);
        List<String> left = Arrays.asList(dir.list());
        // Today's file plus four older ones make five, and dropping the two oldest leaves three.
        assertEquals(3, left.size());
        assertTrue(left.containsAll(Arrays.asList("game.log-2020-01-03", "game.log-2020-01-04",
                "game.log-" + today)));

        // after uninit a new initLog opens its own file again
        String other = new File(dir, "second.log").getPath();
        assertTrue(LogUtils.initLog(other, LogUtils.Error));
        LogUtils.logE("Main", "after reopen");
        LogUtils.logW("Main", "dropped");
        LogUtils.uninit();
        String second = read(new File(other + "-" + today));
        assertTrue(second, second.contains("[ERROR] ") && second.contains("[Main] after reopen"));
        assertFalse(second.contains("dropped"));
        // logLevel is static, so the Error level set above is put back to Info for tests that run
        // later in the same process.
        LogUtils.logLevel = LogUtils.Info;
    }

    @Test
    public void tableBuiltFromStatementsTakesSingleAndBatchRows() {
        DatabaseHelper db = openScores("scores.db");
        db.addData(new Score("li", 30));
        db.addData(Arrays.asList(new Score("wang", 10), new Score("zhao", 20)));
        // The array binds to the placeholders in order, 40 for points and li for name.
        db.updateData("UPDATE score SET points = ? WHERE name = ?", new Object[] {40, "li"});

        List<TableRow> rows = db.queryData("SELECT name, points FROM score ORDER BY points",
                "name", "points");
        assertEquals(3, rows.size());
        assertEquals("wang", rows.get(0).get("name"));
        // Values come back as text, so 20 is "20". ORDER BY points gives wang 10, zhao 20, li 40.
        assertEquals("20", rows.get(1).get("points"));
        assertEquals("li", rows.get(2).get("name"));
        assertEquals("40", rows.get(2).get("points"));
        db.close();

        // the schema statements ran once; reopening keeps the rows
        DatabaseHelper again = openScores("scores.db");
        assertEquals(3, again.queryData("SELECT name FROM score", "name").size());
        again.close();
    }

    @Test
    public void batchWithOneFailingRowStoresNothing() {
        DatabaseHelper db = openScores("batch.db");
        // The null name breaks NOT NULL on the second row. The empty table expected next shows
        // that the rows of one call are stored together or not at all, so row a is dropped too.
        db.addData(Arrays.asList(new Score("a", 1), new Score(null, 2), new Score("c", 3)));
        // queryData gives null, not an empty list, when nothing is found.
        assertNull(db.queryData("SELECT name FROM score", "name"));

        // a failing single insert is only logged and leaves the table usable
        db.addData(new Score(null, 5));
        db.addData(new Score("d", 4));
        List<TableRow> rows = db.queryData("SELECT name FROM score", "name");
        assertEquals(1, rows.size());
        assertEquals("d", rows.get(0).get("name"));
        db.close();
    }

    @Test
    public void schemaThatFailsIsBuiltAgainOnNextOpen() {
        // The second statement lacks its closing parenthesis, so building this schema fails.
        DatabaseHelper broken = new DatabaseHelper(ctx, "retry.db", 1, Arrays.asList(
                "CREATE TABLE player (name TEXT)", "CREATE TABLE score (name TEXT, points INTEGR"));
        // After the failed build this query returns null, and the insert below is expected to fail
        // without throwing.
        assertNull(broken.queryData("SELECT name FROM player", "name"));
        broken.addData(new Score("li", 1));
        broken.close();

        // Same file, same version 1. The test expects the corrected statements to run, so a failed
        // build is not recorded as done.
        DatabaseHelper db = new DatabaseHelper(ctx, "retry.db", 1, Arrays.asList(
                "CREATE TABLE player (name TEXT)", "CREATE TABLE score (name TEXT, points INTEGER)"));
        db.addData(new Score("li", 30));
        assertEquals("30", db.queryData("SELECT points FROM score", "points").get(0).get("points"));
        db.close();
    }

    @Test
    public void preferencesSaveReadAndRemove() {
        String file = "tools_prefs";
        assertTrue(SharedPrefUtils.saveStringData(ctx, file, "nick", "小明"));
        assertTrue(SharedPrefUtils.saveBooleanData(ctx, file, "sound", true));
        assertTrue(SharedPrefUtils.saveIntegerData(ctx, file, "level", 7));

        // A non-ASCII string survives the round trip.
        assertEquals("小明", SharedPrefUtils.getStringData(ctx, file, "nick", ""));
        assertTrue(SharedPrefUtils.getBooleanData(ctx, file, "sound", false));
        assertEquals(7, SharedPrefUtils.getIntegerData(ctx, file, "level", 0));
        // Three keys were saved, so getAllData holds three entries.
        assertEquals(3, SharedPrefUtils.getAllData(ctx, file).size());

        assertTrue(SharedPrefUtils.removeData(ctx, file, "level"));
        // Once the key is removed, the caller's default of -1 comes back.
        assertEquals(-1, SharedPrefUtils.getIntegerData(ctx, file, "level", -1));
        // getEditor hands out an editor on the same file, and a value committed through it is
        // visible to getStringData.
        SharedPrefUtils.getEditor(ctx, file).putString("a", "b").commit();
        assertEquals("b", SharedPrefUtils.getStringData(ctx, file, "a", null));

        SharedPrefUtils.removeConf(ctx, file);
        assertTrue(SharedPrefUtils.getAllData(ctx, file).isEmpty());
        // The package helper's path for a preferences file ends in shared_prefs, then the name
        // with .xml.
        assertTrue(PackageUtils.getSharedPreferencesPath(ctx, file).endsWith("/shared_prefs/tools_prefs.xml"));
    }

    @Test
    public void aesEncryptThenDecryptGivesTheText() {
        byte[] key = SimpleCrypto.generateKey();
        // 16 bytes is a 128-bit AES key.
        assertEquals(16, key.length);
        String clear = "账号 player01:secret";

        String crypt = SimpleCrypto.encrypt(key, clear);
        assertNotEquals(clear, crypt);
        assertEquals(clear, SimpleCrypto.decrypt(key, crypt));
        // A different random key does not recover the text.
        assertNotEquals(clear, SimpleCrypto.decrypt(SimpleCrypto.generateKey(), crypt));

        // no key leaves the text as it is; empty text gives ""
        assertEquals(clear, SimpleCrypto.encrypt(null, clear));
        assertEquals("", SimpleCrypto.encrypt(key, ""));
        // a key AES cannot take gives "" rather than the text itself
        assertEquals("", SimpleCrypto.encrypt("short".getBytes(), clear));
    }
}
