package com.ellelia.jtest.standards.api.spell;

import com.google.common.collect.ImmutableSet;
import com.google.common.io.Closeables;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.spell.LuceneDictionary;
import org.apache.lucene.search.spell.SpellChecker;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class JavaSpellChecker
{
	private static final ParasoftLogger	LOGGER					= ParasoftLogger.getLogger( JavaSpellChecker.class );
	/**
	 * Only files with exactly these names are indexed from the spelldict directory. A directory
	 * with one of these names is searched in turn, with the same name filter.
	 */
	private static final	Collection<String>	BUILTIN_FILES		= ImmutableSet.of( "eng.dict", "code.dict" );
	/**
	 * Filled once by the static block and only read afterwards. Lookups are made on lower-cased,
	 * trimmed words, so every entry has to be lower case to ever match.
	 */
	private static final Set<String>		IGNORE_WORDS		= new HashSet<String>();

	public static final String		SPELL_INDEX				= "keyword";
	public static final String		SPELL_DIR				= "spelldict";
	private static final String		BUILTIN_INDEX_DIR		= "index";

	private String							_pathToBuiltInDictionary	= "";

	static {
		// StandardAnalyzer drops the English stop words while the index is built, so these words
		// can never be found there. Listing them here makes them count as spelled correctly.
		for ( Object stopWord : EnglishAnalyzer.ENGLISH_STOP_WORDS_SET ) IGNORE_WORDS.add( stopWord instanceof char[] ? new String( (char[])stopWord ) : stopWord.toString() );
		IGNORE_WORDS.add( "should" );
		IGNORE_WORDS.add( "could" );
		IGNORE_WORDS.add( "would" );
		IGNORE_WORDS.add( "don't" );
		IGNORE_WORDS.add( "didn't" );
		IGNORE_WORDS.add( "doesn't" );
		IGNORE_WORDS.add( "isn't" );
		IGNORE_WORDS.add( "aren't" );
		IGNORE_WORDS.add( "can't" );
		IGNORE_WORDS.add( "haven't" );
		IGNORE_WORDS.add( "hasn't" );
		IGNORE_WORDS.add( "couldn't" );
		IGNORE_WORDS.add( "shouldn't" );
		IGNORE_WORDS.add( "wouldn't" );
		IGNORE_WORDS.add( "won't" );
		IGNORE_WORDS.add( "i'll" );
		IGNORE_WORDS.add( "you'll" );
		IGNORE_WORDS.add( "he'll" );
		IGNORE_WORDS.add( "she'll" );
		IGNORE_WORDS.add( "we'll" );
		IGNORE_WORDS.add( "it'll" );
		IGNORE_WORDS.add( "they'll" );
		IGNORE_WORDS.add( "we're" );
		IGNORE_WORDS.add( "they're" );
		IGNORE_WORDS.add( "we've" );
		IGNORE_WORDS.add( "you've" );
		IGNORE_WORDS.add( "they've" );
		IGNORE_WORDS.add( "only" );
		IGNORE_WORDS.add( "so" );
		IGNORE_WORDS.add( "we" );
	}

	/**
	 * The shared instance, guarded by the synchronized getInstance.
	 */
	private static JavaSpellChecker		_checker	= null;

	protected JavaSpellChecker()
	{
	}

	/**
	 * <p>
	 * Returns the single shared <code>JavaSpellChecker</code> object. On the
	 * first call the object is created and the built-in dictionary found under
	 * the installation directory is set up.
	 * </p>
	 * 
	 * @param context application context providing the installation directory
	 * @return The JavaSpellChecker object always usable
	 */
	public synchronized static JavaSpellChecker getInstance(final IJtestApplicationContext context)
	{
		// The instance is stored before setup runs. If setup fails, the same instance without a
		// dictionary is returned from then on and setup is never retried.
		if ( _checker == null ) {
			_checker = new JavaSpellChecker();

			try {
				// A missing install directory property or an unreadable index shows up as an
				// exception here. It is only logged, and every word then counts as existing.
				_checker.setupBuiltinDictionary( context.getPreferences().getProperty( "jtest.installdir" ) );
			} catch ( final Exception e ) {
				LOGGER.error( "JavaSpellChecker cannot be initialized!", e );
			}
		}

		return _checker;
	}

	/**
	 * Wrapper method for IGNORE_WORDS.contains() - I need some controlled
	 * access to the list.
	 * 
	 * @param word
	 *            Word to check
	 * @return true if word should be skipped
	 */
	private static boolean isSkipWord(final String word) {
		return IGNORE_WORDS.contains( word );
	}

	/**
	 * Check the specified word to see it exists in the built-in disctionary.
	 * The disctionary does not include plural forms, tenses and other
	 * derived forms, so this method uses enhancements over the simple
	 * dictionary lookup to further judge if the specified word is in the
	 * dictionary.
	 * <ol>
	 * <li>Basic dictionary lookup. If this lookup returns found, then this
	 * method returns true. Else move to next step.
	 * <li>Basic dictionary lookup of derived forms (plural, tenses, suffixes,
	 * prefixes). If one of these lookups returns found, then this method
	 * returns true.
	 * <li>If all failed, then this method returns false.
	 * </ol>
	 * 
	 * @param word
	 *            Word to check
	 * @return true if word exists in the dictionary
	 */
	public boolean isExisted(final String word) throws IOException
	{
		// An empty set means only the built-in IGNORE_WORDS and the dictionary decide.
		return isExisted( word, Collections.<String> emptySet() );
	}

	/**
	 * Version of isExisted() which uses a custom list
	 * 
	 * @param word
	 *            Word to check
	 * @param ignore_words
	 *            Custom word ignore list (or an empty list)
	 * @return true if word exists in the dictionary or in the custom list
	 */
	public boolean isExisted(final String word, final Set<String> ignore_words) throws IOException
	{
		// If the built-in dictionary is not available,
		// acts as if every word exists.
		final SpellChecker s = getBuiltinSpellChecker();
		// This is the case after a failed setup. It returns true even for a null word, because the
		// null check comes later.
		if ( s == null )
			return true;

		// Remove any unnecessary character
		final String w = trimUnnecessaryCharacters( word );

		// Try to find it in the main dicitonary
		return isExisted0( s, w, ignore_words );
	}

	/**
	 * Returns SpellChecker for builtin dictionary.
	 */
	protected SpellChecker getBuiltinSpellChecker() {
		// Subclasses may override this to supply another checker; the protected constructor allows
		// that. Returning null turns checking off.
		return _builtinDictSpellChecker;
	}

	/**
	 * I just wrapped existed check code so I can reuse it
	 */
	private static boolean isExisted0(final SpellChecker s, String word,
			final Set<String> ignore_words) throws IOException
	{
		// A null can arrive from trimUnnecessaryCharacters.
		if ( word == null )
			return false;

		// Modify the word - look lower case and remove leading/trailing whitespace
		word = word.toLowerCase().trim();

		// Try to find it in the main dicitonary without prefix
		if ( isExistedWord( s, word, ignore_words ) )
			return true;

		// Try to find it as a prefixed word
		if ( tryPrefix( s, word ) )
			return true;

		// If not, try the matched part of this word
		return isExistedWord( s, trimPrefix( word ), ignore_words );
	}

	/**
	 * I just wrapped existed check code so I can reuse it
	 */
	private static boolean isExistedWord(final SpellChecker s, String word,
			final Set<String> ignore_words) throws IOException
	{
		// Null comes from trimPrefix when the word has no known prefix.
		if ( word == null )
			return false;

		// Modify the word
		word = word.toLowerCase().trim();
		
		// ignore_words must not be null, and its entries must be lower case to match.
		if ( isCustomSkipWord(word, ignore_words ) )
			return true;

		// If a word is one of the Skip Words, just return true (there
		// are words don't exist in the dictionary but are oftenly used
		// in the code)
		if ( isSkipWord( word ) )
			return true;

		// Try to find it as it is
		if ( s.exist( word ) )
			return true;

		// Try to find it as a plural word, many cases are handled.
		if ( tryPlural( s, word ) )
			return true;

		// Try to find it as a past tense word, many cases are handled.
		if ( tryPastTense( s, word ) )
			return true;

		// Try to find it as a continuous tense word, many cases are handled.
		if ( tryContinuousTense( s, word ) )
			return true;

		// Try to find it as other word.
		if ( tryOther( s, word ) )
			return true;
		
		return false;
	}
	
	
	private static boolean isCustomSkipWord( String word, Set<String> stopWords ) {
		return stopWords.contains( word );
	}
	
	/**
	 * If the specified word is a plural style word, try to find its singular version
	 * in the dictionary.
	 */
	private static boolean tryPlural(final SpellChecker s, final String word) throws IOException
	{
		final int len = word.length();

		// word ends with "ves" ?  (shelves -> shelf)
		String new_word;
		// Each length guard keeps at least one character before the suffix. A word that is only
		// the suffix, such as "s", is never looked up as an empty string.
		if ( len > 3 && word.endsWith( "ves" ) )
		{
			// Try again assuming singular shelf -> shelves
			new_word = word.substring( 0, len - 3 ) + 'f';
			if ( s.exist( new_word ) )
				return true;

			new_word += "f"; // Try with a doubled "f" as well
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "ies" ?  (bodies -> body)
		if ( len > 3 && word.endsWith( "ies" ) )
		{
			// bodies: "bod" + "y" = "body".
			new_word = word.substring( 0, len - 3 ) + 'y';
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "ices" ?  (indices -> index / matrices -> matrix)
		if ( len > 4 && word.endsWith( "ices" ) )
		{
			// indices: "ind" + "ex" = "index"; matrices: "matr" + "ix" = "matrix".
			new_word = word.substring( 0, len - 4 );
			if ( s.exist( new_word + "ex" ) )
				return true;

			if ( s.exist( new_word + "ix" ) )
				return true;
		}

		// word ends with "antes" ? (replace with "as")
		if ( len > 5 && word.endsWith( "antes" ) )
		{
			new_word = word.substring( 0, len - 5 ) + "as";
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "s" ? (boys -> boy, chimps -> chimp)
		if ( len > 1 && word.endsWith( "s" ) )
		{
			new_word = word.substring( 0, len - 1 );
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "es" ? (matches -> match, axes -> axis)
		if ( len > 2 && word.endsWith( "es" ) )
		{
			new_word = word.substring( 0, len - 2 );
			if ( s.exist( new_word ) )
				return true;
			// axes: "ax" + "is" = "axis".
			if ( s.exist( new_word + "is" ) )    // axe/axis
				return true;
		}

		// word ends with "ae" ? (larva - larvae)
		if ( len > 2 && word.endsWith( "ae" ) )
		{
			// Only the final "e" is dropped: larvae becomes larva.
			new_word = word.substring( 0, len - 1 );
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "a" ? 
		// (criteria - criterion / data - datum)
		if ( len > 1 && word.endsWith( "a" ) )
		{
			new_word = word.substring( 0, len - 1 );
			// criteria: "criteri" + "on"; data: "dat" + "um".
			if ( s.exist( new_word + "on" ) )
				return true;
			if ( s.exist( new_word + "um" ) )
				return true;
		}

		// word ends with "i" ? (foci - focus)
		if ( len > 1 && word.endsWith( "i" ) )
		{
			new_word = word.substring( 0, len - 1 ) + "us";
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "era" ? (genera - genus)
		if ( len > 3 && word.endsWith( "era" ) )
		{
			new_word = word.substring( 0, len - 3 ) + "us";
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "ora" ? (corpora - corpus)
		if ( len > 3 && word.endsWith( "ora" ) )
		{
			new_word = word.substring( 0, len - 3 ) + "us";
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "ta" ? (stigmata - stigma)
		if ( len > 2 && word.endsWith( "ta" ) )
		{
			new_word = word.substring( 0, len - 2 );
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "x" ? (tableaux - tableau)
		if ( len > 1 && word.endsWith( "x" ) )
		{
			new_word = word.substring( 0, len - 1 );
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "im" ? (cherubim - cherub)
		if ( len > 2 && word.endsWith( "im" ) )
		{
			new_word = word.substring( 0, len - 2 );
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "ot" ? (replace with "oh")
		if ( len > 2 && word.endsWith( "ot" ) )
		{
			new_word = word.substring( 0, len - 2 ) + "oh";
			if ( s.exist( new_word ) )
				return true;
		}

		return false;
	}

	/**
	 * If the specified word is a past tense style word, try to find its present tense
	 * in the dictionary.
	 */
	private static boolean tryPastTense(final SpellChecker s, final String word) throws IOException
	{
		final int len = word.length();

		// word ends with "ned" ? (planned -> plan)
		if ( len > 3 && word.endsWith( "ned" ) )
		{
			// planned: "plan" + "ned", so the doubled consonant and the suffix go together.
			final String new_word = word.substring( 0, len - 3 );
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "ied" ?  (applied -> apply)
		if ( len > 3 && word.endsWith( "ied" ) )
		{
			final String new_word = word.substring( 0, len - 3 ) + 'y';
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "red" ? (incurred -> incur)
		if ( len > 3 && word.endsWith( "red" ) )
		{
			// incurred: "incur" + "red".
			final String new_word = word.substring( 0, len - 3 );
			if ( s.exist( new_word ) )
				return true;
		}

		// word ends with "ed" ? (baked -> bake / trained -> train)
		if ( len > 2 && word.endsWith( "ed" ) )
		{
			final String new_word = word.substring( 0, len - 2 );
			if ( s.exist( new_word ) )
				return true;

			if ( s.exist( new_word + 'e' ) )
				return true;

			// Assume a doubled last letter, stopped -> stop
			final int new_len = new_word.length();
			// new_len > 2 keeps short stems such as "add" from being cut. stopped becomes "stopp"
			// and then "stop".
			if ( new_len > 2 && new_word.charAt( new_len - 1 ) == new_word.charAt( new_len - 2 ) ) {
				if ( s.exist( new_word.substring( 0, new_len - 1 ) ) )
					return true;
			}
		}

		return false;
	}

	/**
	 * If the specified word is a continuous tense style word, try to
	 * find its present tense, infinite verb form in the dictionary.
	 */
	private static boolean tryContinuousTense(final SpellChecker s, String word) throws IOException
	{
		int len = word.length();

		// word ends with "ings" ? (drawings -> drawing)
		if ( len > 4 && word.endsWith( "ings" ) ) {
			// Only the trailing "s" is removed, so the "ing" rule below runs on the singular form:
			// drawings becomes "drawing" and then "draw". The form "drawing" itself is never
			// looked up.
			word = word.substring( 0, len - 1 );
			len = word.length();
		}

		// word ends with "ing" ? (trying -> try / replying -> reply)
		if ( len > 3 && word.endsWith( "ing" ) )
		{
			final String new_word = word.substring( 0, len - 3 );
			if ( s.exist( new_word ) )
				return true;

			if ( s.exist( new_word + 'e' ) )
				return true;

			// Assume a doubled last letter, running -> run
			final int new_len = new_word.length();
			// running becomes "runn" and then "run".
			if ( new_len > 2 && new_word.charAt( new_len - 1 ) == new_word.charAt( new_len - 2 ) ) {
				if ( s.exist( new_word.substring( 0, new_len - 1 ) ) )
					return true;
			}
		}

		return false;
	}

	/**
	 * If the specified word is a other style word, try to find its root word
	 * in the dictionary.
	 */
	static boolean tryOther(final SpellChecker s, String word) throws IOException
	{
		final int len = word.length();
		
		// word ends with "ive" ? (attractive -> attract)
		if ( checkWord( s, word, len, "ive", 3 ) )
			return true;

		// word ends with "izable" ? (realizable -> real)
		if ( checkWord( s, word, len, "izable", 4 ) )
			return true;

		// word ends with "able" ? (readable -> read)
		if ( checkWord( s, word, len, "able", 4 ) )
			return true;

		// word ends with "ily" ? (readily -> ready)
		if ( checkWord( s, word, len, "ily", 2, 3, "y" ) )
			return true;

		// word ends with "cally" ?  (basically -> basic)
		if ( checkWord( s, word, len, "cally", 5, 4 ) )
			return true;

		// word ends with "ly" ? (weirdly -> weird)
		if ( checkWord( s, word, len, "ly", 2 ) )
			return true;

		// word ends with "en" ? (taken -> take)
		if ( checkWord( s, word, len, "en", 2, 1 ) )
			return true;

		// word ends with "er" ? (reader -> read)
		if ( checkWord( s, word, len, "er", 2 ) )
			return true;

		// word ends with "iness" ? (happiness -> happy)
		if ( checkWord( s, word, len, "iness", 2, 5, "y" ) )
			return true;

		// word ends with "ness" ? (thoughtfulness -> thoughtful)
		if ( checkWord( s, word, len, "ness", 4 ) )
			return true;

		return false;
	}

	/**
	 * If the specified word ends with the specified string and exists in the dictionary,
	 * then return true.
	 */
	private static boolean checkWord(final SpellChecker s, final String word, 
			final int len, final String checkWord, final int minLen) throws IOException 
	{
		return checkWord( s, word, len, checkWord, minLen, checkWord.length() );
	}

	/**
	 * If the specified word ends with the specified string and exists in the dictionary,
	 * then return true. Only the last "actualCheckWordLen" characters are removed
	 * from the word before the lookup.
	 */
	private static boolean checkWord(final SpellChecker s, final String word, 
			final int len, final String checkWord, final int minLen, final int actualCheckWordLen) throws IOException 
	{
		return checkWord( s, word, len, checkWord, minLen, actualCheckWordLen, "" );
	}

	/**
	 * If the specified word ends with the specified string and exists in the dictionary,
	 * then return true. The last "actualCheckWordLen" characters of the word are
	 * replaced with "itEnd" before the lookup.
	 */
	private static boolean checkWord(final SpellChecker s, final String word, 
			final int len, final String checkWord, final int minLen, final int actualCheckWordLen, final String itEnd) throws IOException 
	{
		// len must be the length of word. Callers pass it to avoid recomputing it.
		if ( len > minLen && word.endsWith( checkWord ) ) {
			final String new_word = word.substring( 0, len - actualCheckWordLen ) + itEnd;
			if ( s.exist( new_word ) )
				return true;
		}
		
		return false;
	}

	/**
	 * If the specified word is a prefixed style word, try to find its root word in
	 * the dictionary.
	 */
	private static boolean tryPrefix(final SpellChecker s, final String word) throws IOException
	{
		final int len = word.length();

		// If the word starts with well-known prefixes, scan the rest
		String new_word;

		// Only prefixes at the very start are tried, and only one at a time, with exact lookups
		// and no suffix rules.
		if ( len > 2 && word.startsWith( "un" ) ) 
		{
			new_word = word.substring( 2, len );
			if ( s.exist( new_word ) )
				return true;
		}

		if ( len > 2 && word.startsWith( "re" ) )
		{
			new_word = word.substring( 2, len );
			if ( s.exist( new_word ) )
				return true;
		}

		if ( len > 3 && word.startsWith( "non" ) )
		{
			new_word = word.substring( 3, len );
			if ( s.exist( new_word ) )
				return true;
		}

		if ( len > 3 && word.startsWith( "sub" ) )
		{
			new_word = word.substring( 3, len );
			if ( s.exist( new_word ) )
				return true;
		}

		if ( len > 5 && word.startsWith( "super" ) )
		{
			new_word = word.substring( 5, len );
			if ( s.exist( new_word ) )
				return true;
		}

		return false;
	}

	/**
	 * Utility method to cut off prefixed section of the word. Returns
	 * null if the word does not have some prefixes, therefore no more
	 * elaboration is required. When a prefix is found, the rest of the
	 * word is returned.
	 * 
	 * @param word Word to check
	 * @return Non-prefixed part of the word or null if the word is not prefixed
	 */
	private static String trimPrefix(String word)
	{
		if ( word == null )
			return null;

		final int len = word.length();

		// The first matching prefix wins, so "re" is removed before "non" or "sub" are considered.
		if ( len > 2 && word.startsWith( "un" ) ) {
			return word.substring( 2, len );
		}

		if ( len > 2 && word.startsWith( "re" ) ) {
			return word.substring( 2, len );
		}

		if ( len > 3 && word.startsWith( "non" ) ) {
			return word.substring( 3, len );
		}

		if ( len > 3 && word.startsWith( "sub" ) ) {
			return word.substring( 3, len );
		}

		if ( len > 5 && word.startsWith( "super" ) ) {
			return word.substring( 5, len );
		}

		return null;
	}

	/**
	 * Utility method to remove unnecessary characters around the word.
	 * 
	 * @param word String to trim
	 * @return Trimmed string or the original string if no operation is required
	 */
	public static String trimUnnecessaryCharacters(String word)
	{
		if ( word == null )
			return null;

		// Remove 's first - it may quote whole word (like 'Tom's uncle')
		int len = word.length();
		// "'s" is removed before the quotes so that a word opened by a quote loses both: "'Tom's"
		// becomes "'Tom" and then "Tom". A bare "'s" is kept.
		if ( len > 2 && word.endsWith( "'s" ) ) {
			word = word.substring( 0, len - 2 );
		}

		// Remove quota at the beginning of the word
		len = word.length();
		// At most one quote is removed from each end. A lone quote character is returned
		// unchanged. Case is left as is; lower-casing happens later.
		if ( len > 1 && (word.startsWith( "'" ) || word.startsWith( "\"" )) ) { 
			word = word.substring( 1 );
		}
		
		// Remove quota at the end of the word
		len = word.length();
		if ( len > 1 && (word.endsWith( "'" ) || word.endsWith( "\"" )) ) { 
			word = word.substring( 0, len - 1 );
		}

		return word;
	}

	/**
	 * Returns a list of words that are similiar to a specified word.
	 * The list is implemented as SpellChecker imlementation and therefore
	 * the accuracy is not guaranteed.
	 * 
	 * @param word
	 *            Word to check
	 * @param max_words
	 *            Max number of words in the response list
	 * @return Similiar words in the dicitonary
	 */
	public String[] getSimiliarWords(String word, final int max_words) throws IOException
	{
		final SpellChecker s = getBuiltinSpellChecker();
		return getSimiliarWords0( s, word, max_words );
	}

	/**
	 * Just wrap original code so I can resuse it.
	 */
	private static String[] getSimiliarWords0(final SpellChecker s, String word, final int max_words) throws IOException
	{
		// A null checker means setup failed. In that case, and for a null word or a count of 0 or
		// less, the result is an empty array.
		if ( s == null || word == null || max_words <= 0 )
			return UString.NO_LINES;

		// Modify the word - look lower case
		word = word.toLowerCase();

		return s.suggestSimilar( word, max_words );
	}

	private static class DictionaryLoader {
		private final	IndexWriter			_writer;
		private final	Collection<String>	_filesToLoad;

		DictionaryLoader( final IndexWriter writer, final Collection<String> filesToLoad )
		{
			this._writer = writer;
			this._filesToLoad = filesToLoad;
		}

		/**
		 * Starts indexing of a directory or file.
		 * 
		 * @param baseDirectory Directory or file to index
		 */
		void indexDirectory(final File baseDirectory)
		{
			indexRecursive( baseDirectory );
		}

		/**
		 * Indexes a readable file, or the entries of a readable directory
		 * whose names are in the list of files to load.
		 * 
		 * @param fileToIndex File or directory
		 */
		private void indexRecursive(final File fileToIndex)
		{
			// Unreadable files and directories are skipped without a log entry.
			if ( fileToIndex.canRead() ) {
				if ( fileToIndex.isDirectory() ) {
					processDirectory( fileToIndex );
				} else {
					loadFromFile( fileToIndex );
				}
			}
		}

		/**
		 * <p>
		 * This is the part that generates a record for a word.
		 * </p>
		 * 
		 * @param fileToIndex File that contains a word per line
		 */
		private void loadFromFile(final File fileToIndex)
		{
			BufferedReader reader = null;
			try {
				reader = new BufferedReader( new FileReader( fileToIndex ) );
				String line;
				// Each line becomes one document with a single tokenized field. A line holding
				// several words adds several terms, and a blank line adds none.
				while ( (line = reader.readLine()) != null ) {
					line = line.trim();
					final Document doc = new Document();
					// getBytes and InputStreamReader both use the platform default charset, so the
					// text reaches the analyzer unchanged.
					doc.add( new TextField( SPELL_INDEX, new InputStreamReader( new ByteArrayInputStream( line.getBytes() ) ) ) );

					// A failed addDocument loses only that line; reading goes on. A read error
					// ends this file only.
					try {
						_writer.addDocument( doc );
					} catch ( final IOException e ) {
						Logger.getLogger().error( e );
					}
				}
			} catch ( final IOException e ) {
				Logger.getLogger().error( e );
			} finally {
				try {
					// Swallowing is turned on, so a close failure does not throw, and a null
					// reader left by a failed open is accepted.
					Closeables.close( reader, true );
				} catch ( final IOException e ) {
					Logger.getLogger().error( e );
				}
			}
		}

		private void processDirectory( final File file )
		{
			// list returns null when the path is not a directory or cannot be read.
			final String[] files = file.list();
			if ( files != null ) {
				for (String sFileName : files) {
					final File f = new File(file, sFileName);

					if (containsFile(_filesToLoad, f)) {
						indexRecursive(f);
					}
				}
			}
		}

		

	}

	protected SpellChecker		_builtinDictSpellChecker		= null;

	private File getBuiltinDictionaryIndexDir()
	{
		try {
			final File dir = new File( _pathToBuiltInDictionary );
			return new File( dir, BUILTIN_INDEX_DIR );
		} catch ( final Exception e ) {
			LOGGER.debug( e );
			return null;
		}
	}

	private File getBuiltinDictionaryDir()
	{
		return new File(_pathToBuiltInDictionary);
	}

	private void setupBuiltinDictionary( String pathToDictionary ) throws IOException
	{
		// Strip a trailing path separator
		if ( pathToDictionary.endsWith( "/" ) || pathToDictionary.endsWith( "\\" ) )
			pathToDictionary = pathToDictionary.substring( 0, pathToDictionary.length() - 1 );

		// Example: install directory "/opt/jtest/" becomes "/opt/jtest/etc/spelldict". The index
		// lives in its "index" subdirectory.
		_pathToBuiltInDictionary = pathToDictionary + IStringConstants.FILE_SEPARATOR + "etc" + IStringConstants.FILE_SEPARATOR + SPELL_DIR;

		// Builds the word index only if it is absent. indexDictionary below still runs on every
		// first getInstance in a process.
		loadBuiltinDictionary();
		final Directory directory = FSDirectory.open( 
				getBuiltinDictionaryIndexDir().toPath() );

		final SpellChecker checker = new SpellChecker( directory );
		final IndexReader reader = DirectoryReader.open( directory );
		try {
			checker.indexDictionary( new LuceneDictionary( reader, SPELL_INDEX ), new IndexWriterConfig( new StandardAnalyzer() ), true );
		} finally {
			reader.close();
		}
		_builtinDictSpellChecker = checker;
	}

	/**
	 * This method builds the index of the built-in dictionary files,
	 * unless the index directory already exists.
	 */
	private void loadBuiltinDictionary() throws IOException
	{
		// If we have index files already, no dictionary loading is required
		final File idir = getBuiltinDictionaryIndexDir();
		// An existing index directory is reused as it is. Changed .dict files take effect only
		// after that directory is removed.
		if ( idir != null && idir.exists() )
			return;

		final File dir = getBuiltinDictionaryDir();
		if ( dir != null && dir.exists() ) {
			// Load dictionary from the speicified directory
			IndexWriter writer = null;
			
			try {
				// true creates a new, empty index in idir.
				writer = new IndexWriter( FSDirectory.open( idir.toPath() ), new IndexWriterConfig( new StandardAnalyzer() ).setOpenMode( IndexWriterConfig.OpenMode.CREATE ) );
				indexDict( writer, dir, BUILTIN_FILES );
			} finally {
				if ( writer != null )
				{
					writer.forceMerge( 1 );
					writer.close();
				}
			}
			
		} else {
			return;
		}
	}
	
	private static boolean containsFile( @Nonnull final Collection<String> filesToLoad, @Nonnull File f )
	{
		if (!f.exists())
		{
			return false;
		}
		// Only the file name is compared, not the path.
		return filesToLoad.contains( f.getName() );
	}

	private static void indexDict(IndexWriter writer, File file, Collection<String> filesToLoad) {
		DictionaryLoader indexer = new DictionaryLoader( writer, filesToLoad );
		indexer.indexDirectory( file );
	}

}
