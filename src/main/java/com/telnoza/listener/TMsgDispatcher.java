/*
 * Single callback taking a payload object and an integer message type.
 */
package com.telnoza.listener;

public interface TMsgDispatcher
{
	public void Dispatch(Object Params, int MsgType);
}
