/*
 * Stores two unread messages and gives each one a MessageListItemPresenter over the
 * MessageReadRepository instance. The test then toggles their read state. After each step it
 * checks the presenter's flag and the unread count from a new MessageManager. setUp first destroys
 * the three singletons, so no instance from an earlier test is reused.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.MessageLocalDataSource;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.MessageReadLocalDataSource;
import com.pelvivio.endurance.spectatorapp.model.message.MessageListItemPresenter;
import com.pelvivio.endurance.spectatorapp.model.message.MessageManager;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A message row marks its message read and unread again; the unread count follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReadRepositoryTest {

    @Before
    public void setUp() {
        MessageReadRepository.destroyInstance();
        MessageReadLocalDataSource.destroyInstance();
        MessageLocalDataSource.destroyInstance();
    }

    @Test
    public void readAndUnreadBothWays() {
        List<Message> stored = new ArrayList<>();
        stored.add(StorageUtils.getDefaultGson().fromJson("{\"id\":\"5\",\"title\":\"A\"}", Message.class));
        stored.add(StorageUtils.getDefaultGson().fromJson("{\"id\":\"6\",\"title\":\"B\"}", Message.class));
        MessageLocalDataSource.getInstance().saveAll(stored);
        MessageListItemPresenter five = new MessageListItemPresenter(MessageReadRepository.getInstance());
        five.setData(stored.get(0));
        MessageListItemPresenter six = new MessageListItemPresenter(MessageReadRepository.getInstance());
        six.setData(stored.get(1));
        // Neither stored message carries a read flag, so both count as unread and the count is 2.
        assertEquals(2, new MessageManager().getUnreadCount());

        // Read state is changed through the presenters, not on the Message objects, and the count
        // follows it after each step.
        five.setRead(true);
        six.setRead(true);
        assertTrue(five.isRead());
        assertEquals(0, new MessageManager().getUnreadCount());

        // Marking five unread again leaves six read, so the count goes from 0 to 1, not back to 2.
        five.setRead(false);
        assertFalse(five.isRead());
        assertTrue(six.isRead());
        assertEquals(1, new MessageManager().getUnreadCount());
    }
}
