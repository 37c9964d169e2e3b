/*
 * The body of the /cellMeta post, carrying only the cell number.
 */
package com.telnovik.lifescale.data.api.request;

public class CellMetaRequest {
	public String cellNumber;
}
