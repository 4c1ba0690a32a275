/*
 * Binds TableRecord to the taxonomies table with no further behaviour.
 */
package com.selvolor.db;

public class Taxonomy extends TableRecord
{
    public Taxonomy ()
    {
        super ();
        table = "taxonomies";
    }
}
