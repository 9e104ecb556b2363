/*
 * Receives delete and modify actions, each carrying the affected camera entry.
 */
package com.telnoza.listener;

import com.telnoza.object.TCamInfo;

public interface TCamClickListener
{
	public void ClickDel(TCamInfo camInfo);
	public void ClickModify(TCamInfo camInfo);
}
