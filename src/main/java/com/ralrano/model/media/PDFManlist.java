package com.ralrano.model.media;

import java.io.Serializable;

/**
 * The ".manlist" descriptor of a PDF, read from JSON and carried inside PDFParams (hence
 * Serializable). The viewer reads none of its content.
 */
public class PDFManlist implements Serializable {

    private static final long serialVersionUID = 1L;
}
