// Stand-in for an unidentified library entry source, not the real library.
package entries

interface EntrySource
