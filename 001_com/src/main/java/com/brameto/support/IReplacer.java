package com.brameto.support;

import java.util.ArrayList;

/**
 *  IReplacer is an interface which must be implemented by users of JDBCEscaper.
 *  JDBCEscaper uses implementations of IReplacer to replace input escape
 *  sequences with their translation.
 * 
 *  @note   Callers of JDBCEscaper must provide an implementation of this
 *          interface
 */
public interface IReplacer extends IReplacerChecked<RuntimeException>
{
    /**
     *  Translate an input escape sequences into some other form.
     * 
     *  @param   etype        The type of escape sequence which was found.
     *  @param   args         The list of component parts of the escape, the
     *  subclass will interpret these in an escape appropriate way.
     * 
     *  @return  The translated escape sequence.
     */
    public StringBuilder replace(
        EscapeTypes                  etype,
        ArrayList< StringBuilder >   args
        );
}
