/*
 * Holds at most two pending requests in fixed slots, where a slot whose actId is 0 counts as
 * empty. add places a new request, and selectNeedSend makes the lowest occupied slot current.
 * current returns that request for sending, and markSent or removeCurrent then clear its slot.
 * Slots are never null, because createArray fills every one and add only swaps in a request it has
 * already dereferenced.
 */
package com.dranoto.xyol.j2me;

// 发送请求活动队列类
public final class RequestQueue {

	// 当前元素下标
	private int index = 0;

	private RequestData items[] = null;

	public RequestQueue() {
		items = createArray(2);
	}

	public final void add(RequestData d) {
		// A non-urgent request is dropped whenever any slot is occupied; an urgent one is always
		// placed.
		if (!d.urgent && this.count() > 0) {
			// 调试信息只拼接不输出
			("...not add ...act_id = " + d.actId).toString();
			GameView.log();
			return;
		}

		if (items[index].actId == 0) {
			// 当前值为空，直接替换
			("...add index = " + index).toString();
			GameView.log();
			("...add act_id = " + d.actId).toString();
			GameView.log();
			GameView.log();

			// 释放当前对象
			items[index].clear();
			items[index] = d;
			return;
		}

		// When the current slot is busy, the request overwrites the first other slot even if that
		// slot holds a request. With two slots this is the one not at index, so index 0 sends it
		// to slot 1.
		for (int i = 0; i < items.length; i++) {
			if (index == i) {
				continue;
			} else {
				// 不是当前数组元素对象，那么替换掉
				items[i].clear();
				items[i] = d;
				("...add act_id = " + d.actId).toString();
				GameView.log();
				("...add index = " + index).toString();
				GameView.log();
				("...add i = " + i).toString();
				GameView.log();
				GameView.log();
				return;
			}
		}
	}

	// 发送消息成功后，删除
	public final void markSent() {
		items[index].clear();
		(" send_OK HttpSendDataArray size = " + this.count()).toString();
		GameView.log();
	}

	// 删除当前元素
	public final void removeCurrent() {
		items[index].clear();
		(" removeCurr HttpSendDataArray size = "
				+ this.count()).toString();
		GameView.log();
	}

	/**
	 * Leaves index unchanged when every slot is empty.
	 */
	public final boolean selectNeedSend() {
		for (int i = 0; i < items.length; i++) {
			if (items[i].actId != 0) {
				index = i;
				(" isNeedSend  index= " + index).toString();
				GameView.log();
				return true;
			}
		}
		return false;
	}

	// 获取当前元素
	public final RequestData current() {
		return items[index];
	}

	public final void clearAll() {
		for (int i = 0; i < items.length; i++) {
			items[i].clear();
		}
	}

	private int count() {
		int sz = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i].actId != 0) {
				("HSD[" + i + "].act_id=" + items[i].actId).toString();
				GameView.log();
				sz++;
			}
		}
		return sz;
	}

	private static RequestData[] createArray(int size) {
		RequestData array[];

		array = new RequestData[size];
		for (int i = 0; i < array.length; i++) {
			array[i] = new RequestData();
		}
		return array;
	}
}
