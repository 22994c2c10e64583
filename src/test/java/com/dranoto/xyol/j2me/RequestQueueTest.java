/*
 * Tests RequestQueue's slot rules. A non-urgent request is taken only into an empty queue, urgent
 * ones fill the slot beside the current one, and selectNeedSend picks the first filled slot.
 */
package com.dranoto.xyol.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RequestQueueTest {

	private static RequestData request(int actId, boolean urgent) {
		RequestData d = new RequestData();
		d.actId = actId;
		d.urgent = urgent;
		return d;
	}

	@Test
	public void aNonUrgentRequestNeedsAnEmptyQueueAndAnUrgentOneTakesTheSlotBesideTheCurrent() {
		RequestQueue queue = new RequestQueue();
		RequestData first = request(100, false);
		queue.add(first);
		assertSame(first, queue.current());
		RequestData dropped = request(201, false);
		// The queue already holds first, so this non-urgent request is refused and keeps its actId
		// of 201.
		queue.add(dropped);
		RequestData urgent = request(500, true);
		queue.add(urgent);
		// a second urgent request overwrites the other slot and empties the request it held
		RequestData later = request(508, true);
		queue.add(later);
		assertEquals(0, urgent.actId);
		assertEquals(201, dropped.actId);
		assertTrue(queue.selectNeedSend());
		assertSame(first, queue.current());
		// markSent empties the sent request object itself, seen as its actId falling to 0.
		queue.markSent();
		assertEquals(0, first.actId);
		assertTrue(queue.selectNeedSend());
		assertSame(later, queue.current());
	}

	@Test
	public void selectNeedSendTakesTheFirstFilledSlotUntilSentRemovedOrClearedSlotsLeaveNone() {
		RequestQueue queue = new RequestQueue();
		assertFalse(queue.selectNeedSend());
		queue.add(request(3, true));
		queue.add(request(702, true));
		assertTrue(queue.selectNeedSend());
		assertEquals(3, queue.current().actId);
		queue.removeCurrent();
		assertTrue(queue.selectNeedSend());
		assertEquals(702, queue.current().actId);
		// the current slot is full, so a new request fills the emptied first slot
		queue.add(request(10, true));
		assertEquals(702, queue.current().actId);
		queue.markSent();
		assertTrue(queue.selectNeedSend());
		assertEquals(10, queue.current().actId);
		queue.add(request(11, true));
		// clearAll empties every slot, so nothing is left to send.
		queue.clearAll();
		assertFalse(queue.selectNeedSend());
	}
}
