package com.ellelia.jtest.language.repository;

import com.ellelia.xtest.common.collections.BidirectionalMap11Adapter;
import com.ellelia.xtest.common.collections.IBidirectionalMap11;
import com.ellelia.xtest.repository.api.IClassSerializationPolicy;
import com.ellelia.xtest.repository.impl.ClassResolutionPolicy;
import com.ellelia.xtest.repository.impl.SerializationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Class serialization policy which ensures uniqueness of <code>ObjectStreamClass</code> references.
 */
public class CompactClassSerializationPolicy extends ClassResolutionPolicy implements IClassSerializationPolicy {

	private final IBidirectionalMap11<Integer, ObjectStreamClass> _idToClassMap;


	public CompactClassSerializationPolicy( ClassLoader classLoader ) {
		super( classLoader );
		// Both directions share one order: ids keep their insertion order, while descriptors are
		// keyed by their string form, so two descriptors with the same toString share one id.
		_idToClassMap = new BidirectionalMap11Adapter<Integer, ObjectStreamClass>( new LinkedHashMap<Integer, ObjectStreamClass>(),
																			new TreeMap<ObjectStreamClass, Integer>( new ClassDescriptorComparator() ) );
	}


	@Override
	public synchronized void writeClassDescriptor( ObjectOutputStream out, ObjectStreamClass desc ) throws IOException {
		Integer id = _idToClassMap.getKey( desc );
		if( id == null ) {
			// The next id is the current count, so ids run from 0 upward without gaps; the third
			// new descriptor gets id 2.
			id = _idToClassMap.size();
			_idToClassMap.put( id, desc );
		}
		// Only the int id goes into the stream, so the reading side needs the same
		// id-to-descriptor mapping, for example supplied through addClassDescriptors.
		out.writeInt( id.intValue() );
	}


	@Override
	public synchronized ObjectStreamClass readClassDescriptor( ObjectInputStream in ) throws IOException {
		Integer id = Integer.valueOf( in.readInt() );
		ObjectStreamClass desc = _idToClassMap.get( id );
		// An unknown id throws instead of returning null to the stream.
		if( desc == null ) {
			throw new SerializationException( "Can't find descriptor for id: " + id ); //$NON-NLS-1$
		}
		return desc;
	}


	@Override
	public void save() {
		// no need to save
	}


	/**
	 * Get a copy of the current descriptor mapping.
	 * @return a copy of descriptor mapping
	 */
	public synchronized IBidirectionalMap11<Integer, ObjectStreamClass> getClassDescriptors() {
		IBidirectionalMap11<Integer, ObjectStreamClass> result = new BidirectionalMap11Adapter<Integer, ObjectStreamClass>( new LinkedHashMap<Integer, ObjectStreamClass>(),
																													new TreeMap<ObjectStreamClass, Integer>( new ClassDescriptorComparator() ) );
		result.putAll( _idToClassMap );
		return result;
	}


	/**
	 * Add ObjectStream descriptors from the supplied map to this policy.
	 * @param map class descriptors map to be added
	 */
	public synchronized void addClassDescriptors( IBidirectionalMap11<Integer, ObjectStreamClass> map ) {
		_idToClassMap.putAll( map );
	}


	/**
	 * Gets all descriptors which are new from the base one.
	 * <em>Note: This is not a perfect algorithm, the base map should be correct.</em> 
	 * @param previousDescriptors base map to compare with
	 * @return map of descriptors which are new from comparison to the base map
	 */
	public synchronized IBidirectionalMap11<Integer, ObjectStreamClass> getClassDescriptorsDifferences( IBidirectionalMap11<Integer, ObjectStreamClass> previousDescriptors ) {
		// With no usable base, every known descriptor counts as new.
		if( previousDescriptors == null || previousDescriptors.size() == 0 ) {
			return getClassDescriptors();
		}
		IBidirectionalMap11<Integer, ObjectStreamClass> result = new BidirectionalMap11Adapter<Integer, ObjectStreamClass>( new LinkedHashMap<Integer, ObjectStreamClass>(),
																													new TreeMap<ObjectStreamClass, Integer>( new ClassDescriptorComparator() ) );
		// we use the assumption that descriptor ids grow over time, and they cannot be modified 
		for( int i = previousDescriptors.size(); i < _idToClassMap.size(); ++i ) {
			result.put( i, _idToClassMap.get( i ) );
		}
		return result;
	}


	private static final class ClassDescriptorComparator implements Comparator<ObjectStreamClass>, Serializable {

		private static final long serialVersionUID = 6685143518902934018L;


		@Override
		public int compare( ObjectStreamClass arg0, ObjectStreamClass arg1 ) {
			// Ordering and identity in the reverse map depend only on the descriptors' string
			// form.
			return arg0.toString().compareTo( arg1.toString() );
		}

	}

}
