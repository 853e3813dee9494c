package com.ralrano.model.ugt;

import java.io.Serializable;

/**
 * The media of one UGT page, passed to UGTRightFragment as the "ugt_media_info" argument.
 */
public class UGTMediaInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
