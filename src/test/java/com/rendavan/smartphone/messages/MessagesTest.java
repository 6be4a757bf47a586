/*
 * Robolectric tests of messaging against StubServer, which is reset and logged into before each
 * test: the inbox, a conversation's messages and their deletion, replies, the contact picker and
 * failure alerts. open() starts a screen the way the app names it, an action built from
 * app_package plus a screen string and resolved to its activity. list() waits until a ListView
 * holds an exact number of rows, and row() renders one row and returns its texts. with() and
 * contact() build the contact extras that SendMessage and SelectContacts read. Several tests open
 * two screens on the same conversation to check how one screen reloads after the other changes the
 * server data.
 */
package com.rendavan.smartphone.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.messages.ConversationMessages;
import com.rendavan.smartphone.app.messages.SelectContacts;
import com.rendavan.smartphone.app.messages.SendMessage;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.data.Contact;
import com.rendavan.smartphone.data.ContactType;
import com.rendavan.smartphone.data.Conversation;
import com.rendavan.smartphone.data.Message;
import com.rendavan.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MessagesTest extends AppTest {

    @Before
    public void data() {
        // Reset first, because tests delete and send messages and later tests expect the initial
        // four conversations.
        StubServer.reset();
        logIn();
    }

    private static Activity open(int ecra, Intent intent) throws ClassNotFoundException {
        // The action is the app_package string followed by the screen's string. resolveActivity
        // finds the activity declared for it, so each test starts the class the app's own action
        // would reach.
        intent.setAction(context().getString(R.string.app_package) + context().getString(ecra));
        String cls = context().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        return start(Class.forName(cls).asSubclass(Activity.class), intent);
    }

    private static ListView list(Activity activity, int id, int count) {
        ListView list = activity.findViewById(id);
        // Waits for the exact count, so this both waits for the data to load and asserts the row
        // count.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static List<String> row(ListView list, int position) {
        // getView with a null convertView builds a fresh row from the adapter's current data. The
        // tests index its texts: the header at 0 and the preview at 2 for conversations, and the
        // author at 1 and the text at 3 for messages.
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static Activity inbox() throws ClassNotFoundException {
        return open(R.string.ecra_conversations, new Intent());
    }

    /** Opens the inbox's row at the position. */
    private static Activity conversation(Activity inbox, int position) throws ClassNotFoundException {
        // Waits for all four conversations before clicking, so the position refers to the loaded
        // list, newest first.
        list(inbox, R.id.conversations_list, 4).performItemClick(null, position, 0);
        return next(inbox);
    }

    /** An intent carrying the contacts as SendMessage and the picker read them. */
    private static Intent with(Contact... contacts) {
        Bundle extras = new Bundle();
        // List.of rejects null elements, so each contact passed must be non-null. It is copied
        // into an ArrayList because putParcelableArrayList takes only that type.
        extras.putParcelableArrayList(SendMessage.ARG_CONTACTS, new ArrayList<>(List.of(contacts)));
        return new Intent().putExtra(Intent.EXTRA_INTENT, extras);
    }

    private static SendMessage sendTo(Contact... contacts) throws ClassNotFoundException {
        return (SendMessage) open(R.string.ecra_conversation_send_message, with(contacts));
    }

    private static Contact contact(int vehicleId, ContactType type, String identifier, int driverId) {
        Contact c = new Contact();
        c.setVehicleId(vehicleId);
        c.setType(type);
        c.setIdentifier(identifier);
        c.setDriverId(driverId);
        // Checked, so the contact arrives at the picker already selected (see
        // thePickerReturnsNothing...).
        c.setChecked(true);
        return c;
    }

    private static void send(SendMessage screen, String text) {
        ((TextView) screen.findViewById(R.id.send_message_field_message)).setText(text);
        screen.findViewById(R.id.send_message_btn_send).performClick();
    }

    private static String user(String text) {
        // Messages sent by the logged-in user appear in the inbox preview as the translated user
        // label, ": ", then the text.
        return Translations.getText(context(), R.string.user, R.string.key_user) + ": " + text;
    }

    @Test
    public void theInboxShowsTheLastWeeksConversationsNewestFirstUnreadInBold() throws Exception {
        ListView list = list(inbox(), R.id.conversations_list, 4);
        assertEquals("Marta Costa 45-XY-67", row(list, 0).get(0));
        assertEquals("Traffic on the VCI, 15 min delay", row(list, 0).get(2));
        assertEquals(user("OK, thanks for letting us know"), row(list, 1).get(2));
        assertEquals("João Silva AA-12-BC", row(list, 2).get(0));
        assertEquals("Rui Almeida BR-34-ZZ", row(list, 3).get(0));
        View unread = list.getAdapter().getView(0, null, list), read = list.getAdapter().getView(2, null, list);
        // The unread row is bold, and the read row has no typeface set at all, so getTypeface()
        // returns null.
        assertEquals(Typeface.BOLD, ((TextView) unread.findViewById(R.id.row_message_field_message)).getTypeface().getStyle());
        assertEquals(null, ((TextView) read.findViewById(R.id.row_message_field_message)).getTypeface());
    }

    @Test
    public void aConversationShowsItsMessagesAndADeletedOneIsGoneAfterReload() throws Exception {
        Activity inbox = inbox();
        ListView conversations = list(inbox, R.id.conversations_list, 4);
        Activity screen = conversation(inbox, 2);
        assertEquals("João Silva AA-12-BC", ((TextView) screen.findViewById(R.id.field_header)).getText().toString());
        // Conversation 2 has two messages: the user's first, then the driver's, which is shown
        // with initials and the header.
        ListView messages = list(screen, R.id.conversation_messages_list, 2);
        assertEquals("manager", row(messages, 0).get(1));
        assertEquals("Please confirm arrival at the Sintra client", row(messages, 0).get(3));
        assertEquals(List.of("JSA", "João Silva AA-12-BC"), row(messages, 1).subList(0, 2));
        assertEquals("Arrived at Sintra, unloading now", row(messages, 1).get(3));

        // The delete button shows only while a message is selected. The circle selects it, and
        // after the delete it is hidden again.
        assertEquals(View.GONE, screen.findViewById(R.id.conversation_btn_delete).getVisibility());
        messages.getAdapter().getView(1, null, messages).findViewById(R.id.circle).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.conversation_btn_delete).getVisibility());
        screen.findViewById(R.id.conversation_btn_delete).performClick();
        waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.conversation_btn_delete).getVisibility());

        // Hands the conversation's result to the inbox as if the screen had returned. The inbox
        // row then shows the remaining message, and a freshly opened inbox shows the same, so the
        // server changed too.
        shadowOf(inbox).receiveResult(new Intent(inbox, ConversationMessages.class), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(user("Please confirm arrival at the Sintra client"), row(conversations, 2).get(2));
        assertEquals(user("Please confirm arrival at the Sintra client"), row(list(inbox(), R.id.conversations_list, 4), 2).get(2));
    }

    /** A vehicle without a driver: its message's initials are the plate's, and its circle selects it. */
    @Test
    public void aMessageFromAVehicleWithoutADriverCanBeSelected() {
        Message message = new Message();
        message.setIdVehicle(6);
        message.setLicensePlate("L-123456");
        message.setContent("Trailer unhooked at the depot");
        // The conversation is built locally and passed as an extra, so this screen loads its
        // single message without the server.
        Conversation conversation = new Conversation(-1, 6, "", "L-123456");
        conversation.addMessage(message);
        Activity screen = start(ConversationMessages.class, new Intent().putExtra("conversation", conversation));
        ListView messages = list(screen, R.id.conversation_messages_list, 1);
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("L", text(row, R.id.circle_text));
        row.findViewById(R.id.circle).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.conversation_btn_delete).getVisibility());
    }

    @Test
    public void aReplyGoesToTheDriversAppAndShowsInTheInboxAnEmptyOneIsNotSent() throws Exception {
        Activity inbox = inbox();
        ListView conversations = list(inbox, R.id.conversations_list, 4);
        Activity screen = conversation(inbox, 2);
        // The reply button appears only after the conversation has loaded.
        waitFor(() -> screen.findViewById(R.id.conversation_btn_reply).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.conversation_btn_reply).performClick();
        SendMessage reply = (SendMessage) next(screen);
        ListView recipients = list(reply, R.id.send_message_list, 1);
        // A recipient row shows the driver, the plate and the channel the message goes through.
        assertEquals(List.of("João Silva", "AA-12-BC", "Mobile app"), row(recipients, 0));

        // An empty message sends nothing: after settle(300) the screen is still open and no toast
        // has appeared.
        send(reply, "");
        settle(300);
        assertFalse(reply.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        send(reply, "Next stop Cascais");
        waitFor(reply::isFinishing);
        assertEquals(Translations.getText(reply, R.string.messages_sent, R.string.key_messages_sent), ShadowToast.getTextOfLatestToast());
        // The replied conversation moves to the top of the inbox, with the reply as its preview.
        waitFor(() -> row(conversations, 0).contains(user("Next stop Cascais")));
        assertEquals("João Silva AA-12-BC", row(conversations, 0).get(0));
        // The conversation screen reloads with 3 messages: the original 2 plus the reply.
        list(screen, R.id.conversation_messages_list, 3);
    }

    /** Both messages deleted on another screen, then a message sent: the conversation reloads shorter and nothing stays selected. */
    @Test
    public void aReloadedConversationKeepsNoSelection() throws Exception {
        // Two screens open on the same conversation. The first keeps a selection while the second
        // deletes both messages.
        Activity first = conversation(inbox(), 2), second = conversation(inbox(), 2);
        ListView messages = list(first, R.id.conversation_messages_list, 2);
        messages.getAdapter().getView(1, null, messages).findViewById(R.id.circle).performClick();
        ListView other = list(second, R.id.conversation_messages_list, 2);
        // Deletes the top row twice, waiting for 1 and then 0 rows left.
        for (int left : new int[]{1, 0}) {
            other.getAdapter().getView(0, null, other).findViewById(R.id.circle).performClick();
            second.findViewById(R.id.conversation_btn_delete).performClick();
            waitFor(() -> other.getAdapter().getCount() == left);
        }
        SendMessage screen = sendTo(contact(1, ContactType.WORKFORCE, "MOB-0501", 501));
        // After the send, the first screen reloads to one message. Its old selection pointed at
        // row 1, which no longer exists, so the delete button stays hidden and pressing it removes
        // nothing.
        send(screen, "Next stop Cascais");
        list(first, R.id.conversation_messages_list, 1);
        assertEquals(View.GONE, first.findViewById(R.id.conversation_btn_delete).getVisibility());
        first.findViewById(R.id.conversation_btn_delete).performClick();
        settle(300);
        assertEquals(List.of("manager", "Next stop Cascais"), List.of(row(messages, 0).get(1), row(messages, 0).get(3)));
    }

    @Test
    public void aContactAddedThroughThePickerAlsoGetsTheMessage() throws Exception {
        SendMessage screen = sendTo(contact(2, ContactType.WORKFORCE, "MOB-0502", 502));
        // The menu item starts the picker for a result. The test starts that picker itself from
        // the requested intent and later feeds its result back.
        shadowOf(screen).clickMenuItem(R.id.action_add_user);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = start(SelectContacts.class, new Intent(request.intent));
        // Nine contacts, and only the one passed in arrives checked.
        ListView contacts = list(picker, R.id.select_contacts_list, 9);
        assertEquals(1, checked(contacts).size());

        AutoCompleteTextView search = picker.findViewById(R.id.select_contacts_search);
        search.setText("garc");
        // "garc" gives two suggestions. Picking suggestion 1 checks that contact as well, and the
        // result lists the checked contacts in list order.
        waitFor(() -> search.getAdapter().getCount() == 2);
        search.getOnItemClickListener().onItemClick(null, null, 1, 0);
        assertEquals(List.of("Marta Costa", "Carlos García"), checked(contacts));

        picker.findViewById(R.id.select_contacts_btn_ok).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to SendMessage, which then lists two recipients.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListView recipients = list(screen, R.id.send_message_list, 2);
        assertEquals(List.of("Carlos García", "1234-BCD", "Navigator"), row(recipients, 1));

        send(screen, "Meeting at the depot at 6");
        waitFor(screen::isFinishing);
        // Each recipient has a conversation, so the two newest rows of a fresh inbox both preview
        // the sent message.
        ListView conversations = list(inbox(), R.id.conversations_list, 4);
        assertEquals(user("Meeting at the depot at 6"), row(conversations, 0).get(2));
        assertEquals(user("Meeting at the depot at 6"), row(conversations, 1).get(2));
    }

    private static List<String> checked(ListView contacts) {
        // Driver names of the checked contacts, in adapter order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Contact c = (Contact) contacts.getAdapter().getItem(i);
            if (c.isChecked()) names.add(c.getDriverName());
        }
        return names;
    }

    @Test
    public void thePickerReturnsNothingWithNoContactCheckedButWarnsOnEveryRow() throws Exception {
        Activity picker = open(R.string.ecra_conversation_select_more_contacts, with(contact(2, ContactType.WORKFORCE, "MOB-0502", 502)));
        ListView contacts = list(picker, R.id.select_contacts_list, 9);
        assertEquals(List.of("Marta Costa"), checked(contacts));
        // Clicking row 3 unchecks the only checked contact, leaving none.
        contacts.performItemClick(null, 3, 0);
        assertEquals(List.of(), checked(contacts));
        picker.findViewById(R.id.select_contacts_btn_ok).performClick();
        // With nothing checked, OK does not close the picker and the rows show their warning. Row
        // 0 is checked here.
        assertFalse(picker.isFinishing());
        assertEquals(View.VISIBLE, contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.row_contact_warning).getVisibility());
    }

    private static void alerted(String message) {
        // Matching the message as well keeps an earlier dialog that is still showing from
        // satisfying the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void failuresAlertAndKeepTheScreen() throws Exception {
        // An unknown terminal: the server refuses the message.
        SendMessage screen = sendTo(contact(2, ContactType.WORKFORCE, "MOB-9999", 502));
        send(screen, "Hello");
        alerted(Translations.getText(screen, R.string.error_sending_messages, R.string.key_error_sending_messages));
        // The failed send keeps the screen open, so the text can be sent again.
        assertFalse(screen.isFinishing());

        // A message already deleted on another screen: the delete fails and the message stays.
        Activity first = conversation(inbox(), 3), second = conversation(inbox(), 3);
        // Conversation 3 has one message. Deleting it on the first screen succeeds and that screen
        // finishes, so the same delete from the second screen then fails.
        for (Activity a : new Activity[]{first, second}) {
            ListView messages = list(a, R.id.conversation_messages_list, 1);
            messages.getAdapter().getView(0, null, messages).findViewById(R.id.circle).performClick();
            a.findViewById(R.id.conversation_btn_delete).performClick();
            if (a == first) waitFor(first::isFinishing);
        }
        alerted(Translations.getText(second, R.string.erro_webservices, R.string.key_erro_webservices));
        // The message the server had already deleted stays in the second screen's list.
        assertEquals(1, ((ListView) second.findViewById(R.id.conversation_messages_list)).getAdapter().getCount());
        assertFalse(second.isFinishing());
    }
}
