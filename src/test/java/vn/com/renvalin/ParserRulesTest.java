/*
 * Feeds literal gateway replies to each JSON parser and checks the rows it produces and whether it
 * reports the parse as OK. Each parser takes the reply text in its constructor. The list parsers
 * copy rows into a caller's list through insertDataToList, and the I/O parsers return rows from
 * getmRows. Each test also shows replies that fail: too few fields, the wrong shape, the wrong
 * register, a bad date, or the plain text "Command Error".
 */
package vn.com.renvalin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.DAIO.DAIOModelClass;
import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.Event.EventRowClass;
import vn.com.renvalin.JsonParser.ChannelConfigurationParser;
import vn.com.renvalin.JsonParser.DAIOJsonParser;
import vn.com.renvalin.JsonParser.DIOJsonParser;
import vn.com.renvalin.JsonParser.DataPVParser;
import vn.com.renvalin.JsonParser.EventParser;
import vn.com.renvalin.JsonParser.HistoryParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules by which the gateway's replies are read. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    @Test
    public void channelConfigurationIsSortedByKeyAndNeedsBothAlarms() {
        // Each channel maps to an array of area name, minimum alarm and maximum alarm.
        ChannelConfigurationParser parser = new ChannelConfigurationParser(
                "{\"c\":{\"ch2\":[\"Two\",1,9],\"ch10\":[\"Ten\",-5,40]}}");
        List<DBChannel> rows = new ArrayList<>();
        parser.insertDataToList(rows);
        assertTrue(parser.IsJsonParseOK());
        // Keys are sorted as strings, so "ch10" comes before "ch2" because '1' sorts before '2'.
        assertEquals("ch10", rows.get(0).getmChannelKey());
        assertEquals("Ten", rows.get(0).getmAreaName());
        assertEquals(-5, rows.get(0).getmMinAlarm());
        assertEquals(40, rows.get(0).getmMaxAlarm());
        // Parsed channels start in the group "channels".
        assertEquals("channels", rows.get(0).getmGroupId());
        assertEquals("ch2", rows.get(1).getmChannelKey());

        // A channel with only one alarm value fails, and so do an empty object and text that is
        // not JSON.
        assertFalse(new ChannelConfigurationParser("{\"c\":{\"ch1\":[\"One\",1]}}").IsJsonParseOK());
        assertFalse(new ChannelConfigurationParser("{}").IsJsonParseOK());
        assertFalse(new ChannelConfigurationParser("Command Error").IsJsonParseOK());
    }

    @Test
    public void pvValuesAreRoundedToTwoDecimalsAndANonNumberReadsZero() {
        DataPVParser parser = new DataPVParser("{\"PV\":{\"a\":\"3.14159\",\"b\":\"2.345\",\"c\":\"n/a\"}}");
        List<DBChannel> rows = new ArrayList<>();
        parser.insertDataToList(rows);
        assertTrue(parser.IsJsonParseOK());
        assertEquals(3.14, rows.get(0).getmTempValue(), 0);
        // Worked numbers: "3.14159" reads as 3.14 and "2.345" as 2.35, while "n/a" reads as 0.
        assertEquals(2.35, rows.get(1).getmTempValue(), 0);
        assertEquals(0, rows.get(2).getmTempValue(), 0);
    }

    @Test
    public void historyMustBeForTheRequestedRegister() {
        // History values can be numbers or numeric strings; "2.5" is read as 2.5.
        HistoryParser parser = new HistoryParser("{\"T01\":[3,\"2.5\",1]}", "T01");
        List<Float> values = new ArrayList<>();
        parser.insertDataToList(values);
        assertTrue(parser.IsJsonParseOK());
        assertEquals(3, values.size());
        assertEquals(2.5f, values.get(1), 0);
        // A reply keyed "T02" fails when "T01" was requested, even though its values are valid.
        assertFalse(new HistoryParser("{\"T02\":[3,2,1]}", "T01").IsJsonParseOK());
    }

    @Test
    public void eventsKeepTheirFieldsAndABadDateFailsTheParse() {
        // Each event array has the register first and the PV fourth, followed by the alarm date
        // and the recovery date.
        EventParser parser = new EventParser("[{\"e\":{\"A1\":[\"T05\",\"1\",\"2\",\"1.4\",\"2024-05-12 09:05:33\",\"\",\"\"]}},"
                + "{\"e\":{\"A2\":[\"T10\",\"0\",\"95\",\"72.4\",\"2024-05-12 07:30\",\"2024-05-12 08:10\",\"3582\"]}},"
                + "{\"e\":{\"A3\":[\"T01\",\"2\",\"80\",\"85\",\"yesterday\",\"\",\"\"]}}]");
        List<EventRowClass> rows = new ArrayList<>();
        parser.insertDataToList(rows);
        assertFalse(parser.IsJsonParseOK());
        // The "yesterday" date on the third event fails the whole parse, yet the first two rows
        // are still added.
        assertEquals(2, rows.size());
        EventRowClass low = rows.get(0);
        assertEquals("A1", low.getmAlarmID());
        assertEquals("T05", low.getmRegister());
        assertEquals(1.4f, low.getmPV(), 0.0001f);
        // Seconds are dropped, so "09:05:33" becomes "09:05".
        assertEquals("2024-05-12 09:05", low.getAlarmDateOrAlarmRecoveryDate());
        assertEquals("Low", low.getAlarmReason());
        assertEquals(EventRowClass.AlarmColorEnum.yellow, low.getAlarmColor());
        EventRowClass recovered = rows.get(1);
        assertEquals("2024-05-12 08:10", recovered.getAlarmDateOrAlarmRecoveryDate());
        assertEquals(EventRowClass.BACK_TO_NORMAL_ALARM_STR, recovered.getAlarmReason());
        // Once a recovery date is set, the row shows that date, the back-to-normal reason and the
        // colour blue.
        assertEquals(EventRowClass.AlarmColorEnum.blue, recovered.getAlarmColor());

        // An object where the event array should be fails.
        assertFalse(new EventParser("{\"e\":{}}").IsJsonParseOK());
    }

    @Test
    public void analogAndDigitalRowsAreSortedByKeyAndOnlyPositiveInputsAreOn() {
        List<DAIOModelClass> ao = new DAIOJsonParser("{\"AO\":{\"AO2\":60,\"AO1\":25}}").getmRows();
        assertEquals("AO1", ao.get(0).getmDAIOkey());
        // AO rows are sorted by key, so AO1 (25) comes before AO2 (60).
        assertEquals(25f, ao.get(0).getmAOValue(), 0);
        List<DAIOModelClass> di = new DIOJsonParser("{\"DI\":{\"DI2\":0,\"DI1\":1,\"DI3\":-1}}").getmRows();
        assertTrue(di.get(0).getmDIValue());
        assertFalse(di.get(1).getmDIValue());
        // After sorting, DI1=1 is on, while DI2=0 and DI3=-1 are both off.
        assertFalse(di.get(2).getmDIValue());
        // A JSON array where an object is expected fails, and so does "Command Error".
        assertFalse(new DAIOJsonParser("[1]").getisTransactionOK());
        assertFalse(new DIOJsonParser("Command Error").getisTransactionOK());
    }
}
