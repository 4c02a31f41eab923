/*
 * Base for the character nodes held by TextBody, such as Text and XMLNewLine. It seals
 * checkValidation0, so each subclass supplies its own check through checkValidation1.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.ITextCharacters;

abstract class TextCharacters extends XMLNode implements ITextCharacters {

    TextCharacters (final ParserRecorder locNode) {
        super (locNode);
    }


    /******************************************
     * XMLNode interface methods
     ******************************************/

    @Override
    final void checkValidation0 () throws XMLParseException {
        checkValidation1 ();
    }

    abstract void checkValidation1 () throws XMLParseException;

}
