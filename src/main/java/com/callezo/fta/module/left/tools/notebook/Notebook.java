/*
 * Mutable note record; callers set its public fields directly, and id may stay null.
 */
package com.callezo.fta.module.left.tools.notebook;

/*
    类名：Notebook
    功能：Notebook
 */

public class Notebook
{
    public Integer id;
    public String title;
    public String content;
    public String date;
}
