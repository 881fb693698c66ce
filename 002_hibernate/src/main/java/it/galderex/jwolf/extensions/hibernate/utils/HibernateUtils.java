package it.galderex.jwolf.extensions.hibernate.utils;

import it.galderex.jwolf.utils.EnumUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.type.CollectionType;
import org.hibernate.type.ComponentType;
import org.hibernate.type.EntityType;
import org.hibernate.type.ForeignKeyDirection;
import org.hibernate.type.OneToOneType;
import org.hibernate.type.Type;

/**
 * Contiene delle utility per rendere più semplice
 * la transizione da e verso le criterie di
 * Hibernate.
 * 
 *
 */
@SuppressWarnings("unchecked")
public class HibernateUtils {

	
	/**
	 * Joins association segments into one alias, since an alias cannot hold dots. For example,
	 * "a.b.c" over two associations gives "a__DOT__b.c".
	 */
	public static final String ALIAS_SEPARATOR = "__DOT__";
	private static final String[] DATE_PARSE_PATTERNS;
	
	static {
		
		DateConverter dateConverter = new DateConverter();
		dateConverter.setPatterns(DATE_PARSE_PATTERNS = new String[] {
			"yyyyMMdd",
			"yyyy-MM-dd",
			"yyyy-MM-dd HH:mm:ss",
			"yyyyMMddHHmmss"
		});
		// The registration is global to ConvertUtils, so every later Date conversion through it
		// uses these patterns once this class is loaded.
		ConvertUtils.register(dateConverter, Date.class);
	}
	
	/**
	 * Dato un criteria, ne rimuove le clausole
	 * order e le restituisce.
	 * 
	 * @param criteria criteria
	 * @return lista delle clausole order
	 */
	public List<Order> clearOrderBy(Criteria criteria) {
		ArrayList<Order> orders = new ArrayList<Order>();
		
		// Requires a CriteriaImpl. Removing through the iterator empties the criteria's ordering,
		// and the returned list keeps the original order so it can be re-added.
		for (Iterator<CriteriaImpl.OrderEntry> it = ((CriteriaImpl)criteria).iterateOrderings(); it.hasNext();) {
			CriteriaImpl.OrderEntry o = it.next();
			orders.add(o.getOrder());
			it.remove();
		}
		
		return orders;
	}
	
	/**
	 * Presa una stringa di una proprietà, percorre l'albero
	 * delle proprietà di hibernate per tentare di recuperare
	 * il Type della proprietà. Può salire ricorsivamente
	 * se necessario.
	 * 
	 * @param metadata metadati della mappatura
	 * @param propertyName nome della proprietà
	 * @param sessionFactory fabbrica di sessione
	 * @return Type
	 */
	public Type getType(ClassMetadata metadata, String propertyName, SessionFactory sessionFactory) {
		Type type = null;
		// A direct lookup is tried first. A dotted path the persister cannot resolve throws, and
		// the path is then resolved one segment at a time.
		try {
			type = ((AbstractEntityPersister)metadata).getPropertyType(propertyName);
		}
		catch(Exception e) {
			// Only the first segment is resolved here; the rest of the path is passed to the
			// recursive call on the associated entity.
			List<String> properties = Arrays.asList(StringUtils.split(propertyName, "."));
			type = ((AbstractEntityPersister)metadata).getPropertyType(properties.get(0));
			if(type.isEntityType()) {
				EntityType et = (EntityType) type;
				ClassMetadata external = sessionFactory.getClassMetadata(et.getAssociatedEntityName((SessionFactoryImpl)sessionFactory));
				String propertyExternal = propertyName.substring(propertyName.indexOf(".") + 1);
				type = getType(external, propertyExternal, sessionFactory);
			}
			else if(type.isCollectionType()) {
				CollectionType ct = (CollectionType) type;
				ClassMetadata external = sessionFactory.getClassMetadata(ct.getAssociatedEntityName((SessionFactoryImpl)sessionFactory));
				String propertyExternal = propertyName.substring(propertyName.indexOf(".") + 1);
				type = getType(external, propertyExternal, sessionFactory);
			}
			else if(type.isComponentType()) {
				// A component is searched only one level deep and case-insensitively. Null is
				// returned when no sub-property matches.
				ComponentType ct = (ComponentType) type;
				String propertyPrimary = propertyName.substring(propertyName.indexOf(".") + 1);
				for(int i=0; i<ct.getPropertyNames().length; i++) {
					if(ct.getPropertyNames()[i].equalsIgnoreCase(propertyPrimary)) {
						return ct.getSubtypes()[i];
					}
				}
				return null;
			}
		}
		
		// If the first segment is neither an association nor a component, its own type is returned
		// and the rest of the path is ignored.
		return type;
	}
	
	/**
	 * Prende in ingresso una proprietà con potenziale 
	 * dot-notation (proprietà interne) e la classe di
	 * riferimento. La proprietà viene analizzata e,
	 * se necessario, il relativo albero delle associazioni
	 * viene "appiattito" con i metodi delle Criteria di
	 * Hibernate.
	 * 
	 * @param propertyName nome proprietà con JQL notation
	 * @param clazz classe di riferimento
	 * @param propertiesToJoin se passata una Map, conterrà le
	 * 			proprietà "appiattite" ed un valore che
	 * 			indica il tipo di join
	 * @param defaultJoinType tipo di join di default
	 * @param sessionFactory fabbrica di sessione
	 * @return proprietà con le dot-notation rimpiazzate 
	 * da alias hibernate
	 */
	public String getPropertyName(String propertyName, Class<?> clazz, Map<String, Integer> propertiesToJoin, Integer defaultJoinType, SessionFactory sessionFactory) {
		Integer joinType = defaultJoinType;
		
		/*
		 * recupero la classe di mappature per
		 * recuperare successivamente il Type
		 * di una proprietà LEAF
		 */
		ClassMetadata metadata = sessionFactory.getClassMetadata(clazz);

		// A name without dots is returned unchanged and registers no join.
		String[] values = propertyName.split("\\.");
		String propertyNameOut = propertyName; 
		
		if(values.length > 1) {
			StringBuilder propertyAlias = new StringBuilder();
			String currentProperty = null;
			ClassMetadata nextMetadata = null;
			int i;
			Type type;
			
			/*
			 * Scorro tutti i token della property
			 * JQL-notation.
			 */
			for(i=0; i<values.length-1; i++) {
				// Reset on every segment so a join type computed from one property's nullability
				// does not carry over to the next.
				joinType = defaultJoinType;
				currentProperty = values[i];
				nextMetadata = null;
				type = metadata.getPropertyType(currentProperty);
				
				/*
				 * Per poter continuare ad utilizzare
				 * l'albero delle mappature, recupero la
				 * classe di mappature successiva in base
				 * alle sottoproprietà.
				 */
				try {
					if(type.isCollectionType()) {
						CollectionType ct = (CollectionType) type;
						nextMetadata = sessionFactory.getClassMetadata(ct.getAssociatedEntityName((SessionFactoryImpl)sessionFactory));
					}
					else if(type.isEntityType()) {
						EntityType et = (EntityType) type;
						nextMetadata = sessionFactory.getClassMetadata(et.getAssociatedEntityName());
					}
					else {
						// A non-association segment ends the alias part. It and the following
						// segments are appended with dots by the second loop.
						break;
					}
				}
				catch(Exception e) {
					break;
				}
				
				// When the next segment is the target's identifier, a many-to-one, or a one-to-one
				// with the key on the parent side, needs no join: "cliente.id" stays "cliente.id"
				// and nothing is registered. Collections are always joined.
				if(nextMetadata.getIdentifierPropertyName().equals(values[i+1])) {
					if(type instanceof OneToOneType) {
						ForeignKeyDirection foreignKeyDirection = ((OneToOneType)type).getForeignKeyDirection(); 
						if(foreignKeyDirection==ForeignKeyDirection.FOREIGN_KEY_FROM_PARENT) {
							break;
						}
					}
					else if(type.isCollectionType()) {
						// continuo
					}
					else {
						break;
					}
				}
				
				/*
				 * Determino il tipo di join in base alla proprietà
				 * debole al momento: LEFT_JOIN se annullabile, altrimenti INNER_JOIN.
				 */
				if(joinType == null) {
					boolean leftJoin = false;
					joinType = CriteriaSpecification.INNER_JOIN;
					int position = Arrays.asList(metadata.getPropertyNames()).indexOf(currentProperty);
					if(position >= 0) {
						leftJoin = metadata.getPropertyNullability()[position];
						joinType = leftJoin ? CriteriaSpecification.LEFT_JOIN : CriteriaSpecification.INNER_JOIN;
					}
					
				}
				
				/*
				 * Sovrascrivo le informazioni con
				 * la sottoclasse in modo da poter
				 * di nuovo ripetere l'iterazione
				 * o recuperare le informazioni
				 * per l'alias.
				 */
				metadata = nextMetadata;
				
				if(i>0) {
					propertyAlias.append(ALIAS_SEPARATOR);
				}
				
				propertyAlias.append(currentProperty);
				
				// Each association prefix is registered under its alias, for example "a" then
				// "a__DOT__b", with the join type for that segment.
				if(propertiesToJoin != null) {
					propertiesToJoin.put(propertyAlias.toString(), joinType);
				}
			}
			
			/*
			 * Provengo dal caso in cui mi trovo al 
			 * termine dell'elenco delle dot-notation
			 * e pertanto la proprietà è singola nel
			 * suo genere.
			 * 
			 * Nel caso in cui mi trovi all'interno della
			 * notation, questo blocco verrà evitato
			 */
			for(; i<values.length; i++) {
				if(i>0) {
					propertyAlias.append('.');
				}
				
				propertyAlias.append(values[i]);
			}
			
			/*
			 * Sovrascrivo la prima iterazione
			 * è necessario che sia apparentemente
			 * statica per fattori di join
			 */
			propertyNameOut = propertyAlias.toString();			
		}
		
		return propertyNameOut;
	}
	
	public Object getTypedObject(String propertyName, Object valore, Class<?> clazz, SessionFactory sessionFactory) {
		
		// A null name or value gives null, and a null class returns the value unconverted.
		if(propertyName == null || valore == null) {
			return null;
		}
		
		if(clazz == null) {
			return valore;
		}
		
		/*
		 * recupero la classe di mappature per
		 * recuperare successivamente il Type
		 * di una proprietà LEAF
		 */
		StringTokenizer tok = new StringTokenizer(propertyName, ".");
		
		Class<?> retClass = clazz;
		
		while(tok.hasMoreTokens() && retClass!=null) {
			propertyName = tok.nextToken();
			
			Class<?> tempClass = retClass;
			retClass = null;
			
			// getDeclaredField does not see inherited fields, so the search climbs the superclass
			// chain until the field is found.
			while(retClass==null && tempClass!=null) {
				try {
					Field field = tempClass.getDeclaredField(propertyName);
					retClass = field.getType();
					
					// For a non-collection field, asSubclass throws ClassCastException. The catch
					// keeps retClass as the field type, which ends the search.
					if(retClass.asSubclass(Collection.class) != null) {
						java.lang.reflect.Type genericType = field.getGenericType();
						
						retClass = null;
						if (genericType instanceof ParameterizedType) {
								ParameterizedType paramType = (ParameterizedType) genericType;
								java.lang.reflect.Type[] typeArgs = paramType.getActualTypeArguments();
								
								if(typeArgs != null && typeArgs.length>0) {
									ClassMetadata classMetadata = sessionFactory.getClassMetadata((Class<?>) typeArgs[0]);
									// A collection consumes the next token, whose type is read
									// from the element entity's mapping. If that fails, the search
									// goes on in the superclasses.
									propertyName = tok.nextToken();
									Type propertyType = classMetadata.getPropertyType(propertyName);
									retClass = propertyType.getReturnedClass();
								}
							}
						
						break;
					}
				} catch (Exception e) {
				}
				
				tempClass = tempClass.getSuperclass();
			}
		}
		
		// Values already assignable to the found type, or values whose type could not be found,
		// are returned as given.
		if(retClass != null && !retClass.isAssignableFrom(valore.getClass())) {
			// Enums are matched from the value's string form against the type's constants.
			if(retClass.isEnum()) {
				/*
				 * Gestione enumerator.
				 */
				valore = EnumUtils.readEnum(valore.toString(), (Enum<?>[]) retClass.getEnumConstants());
			}
			else if(valore instanceof Date) {
				valore = ConvertUtils.convert(valore, retClass);
			}
			else if(retClass==Date.class) {
				try {
					valore = DateUtils.parseDateStrictly(valore.toString(), DATE_PARSE_PATTERNS);
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
			else {
				valore = ConvertUtils.convert(valore.toString(), retClass);
			}
		}
		
		return valore;		
	}
	
	/**
	 * Metodo di conversione, recursivo, della relativa
	 * criterion da criteri di ortusso a conteinuti
	 * in criterion di Hibernate.
	 * 
	 * @param criterion criterion di partenza
	 * @param clazz classe di riferimento
	 * @param joinFields campi di join del contesto
	 * @param usedJoins mappa dei join trovati
	 * @param sessionFactory fabbrica di sessione
	 * @return criterion di hibernate
	 */
	public Criterion transformCriterion(it.galderex.jwolf.utils.criteria.Criterion criterion, Class<?> clazz, String[] joinFields, Map<String, Integer> usedJoins, SessionFactory sessionFactory) {
		if(criterion == null) {
			return null;
		}
		
		// Always null here, so getPropertyName picks inner or left joins from nullability.
		Integer joinType = null;
		
		switch (criterion.getType()) {
		case allEq:
			Map<String, Object> propertyValues = (Map<String, Object>) criterion.getParams()[0];
			
			Set<String> keySet = propertyValues.keySet();
			Map<String, Object> translatedMap = new java.util.LinkedHashMap<String, Object>();
			
			for (String name : keySet) {
				translatedMap.put(getPropertyName(name, clazz, usedJoins, joinType, sessionFactory), getTypedObject(name, propertyValues.get(name), clazz, sessionFactory));
			}
			
			return Restrictions.allEq(translatedMap);
		case not:
			it.galderex.jwolf.utils.criteria.Criterion not = (it.galderex.jwolf.utils.criteria.Criterion)criterion.getParams()[0];
			return Restrictions.not(transformCriterion(not, clazz, joinFields, usedJoins, sessionFactory));
		case or:	
			// Children are folded left: params a, b, c give or(or(a, b), c). A single param
			// returns that child alone.
			Criterion o = transformCriterion((it.galderex.jwolf.utils.criteria.Criterion)criterion.getParams()[0],clazz, joinFields, usedJoins, sessionFactory);				
			for(int i=1; i<criterion.getParams().length; i++) {
				o = Restrictions.or(o, 
						transformCriterion((it.galderex.jwolf.utils.criteria.Criterion)criterion.getParams()[i],clazz, joinFields, usedJoins, sessionFactory));
			}
			
			return o;
		case and:
			o = transformCriterion((it.galderex.jwolf.utils.criteria.Criterion)criterion.getParams()[0],clazz, joinFields, usedJoins, sessionFactory);				
			for(int i=1; i<criterion.getParams().length; i++) {
				o = Restrictions.and(o, 
						transformCriterion((it.galderex.jwolf.utils.criteria.Criterion)criterion.getParams()[i],clazz, joinFields, usedJoins, sessionFactory));
			}
			
			return o;
		case between:
			return Restrictions.between(
					getPropertyName(
						(String)criterion.getParams()[0], 
						clazz, usedJoins, joinType, sessionFactory), 
					getTypedObject((String)criterion.getParams()[0], criterion.getParams()[1], clazz, sessionFactory), 
					getTypedObject((String)criterion.getParams()[0], criterion.getParams()[2], clazz, sessionFactory));
		case eq:
			return Restrictions.eq(
					getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), 
					getTypedObject((String)criterion.getParams()[0], criterion.getParams()[1], clazz, sessionFactory));
		// Same as eq but case-insensitive.
		case ieq:
			return Restrictions.eq(
					getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory),
					getTypedObject((String)criterion.getParams()[0], criterion.getParams()[1], clazz, sessionFactory)).ignoreCase();
		case ineq:
			return Restrictions.ne(
					getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory),
					getTypedObject((String)criterion.getParams()[0], criterion.getParams()[1], clazz, sessionFactory)).ignoreCase();
		case ge:
			return Restrictions.ge(
					getPropertyName(
						(String)criterion.getParams()[0], 
						clazz, usedJoins, joinType, sessionFactory), 
					getTypedObject((String)criterion.getParams()[0], criterion.getParams()[1], clazz, sessionFactory));
		case gt:
			return Restrictions.gt(
					getPropertyName(
						(String)criterion.getParams()[0], 
						clazz, usedJoins, joinType, sessionFactory),  
					getTypedObject((String)criterion.getParams()[0], criterion.getParams()[1], clazz, sessionFactory));
		case le:
			return Restrictions.le(
					getPropertyName(
						(String)criterion.getParams()[0], 
						clazz,
						usedJoins, joinType, sessionFactory),  
					getTypedObject((String)criterion.getParams()[0], criterion.getParams()[1], clazz, sessionFactory));
			case lt:
				return Restrictions.lt(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), 
						getTypedObject((String)criterion.getParams()[0], criterion.getParams()[1], clazz, sessionFactory));
			case ne:
				return Restrictions.ne(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory),  
						getTypedObject((String)criterion.getParams()[0], criterion.getParams()[1], clazz, sessionFactory));
			case isEmpty:
				return Restrictions.isEmpty(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory));
			case isNotEmpty:
				return Restrictions.isNotEmpty(
						getPropertyName(
							(String)criterion.getParams()[0],
							clazz, usedJoins, joinType, sessionFactory)
						);
			case isNull:
				return Restrictions.isNull(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory)
						);		
			case isNotNull:
				return Restrictions.isNotNull(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory)
						);
			case in:
				// The values may be a Collection or an Object array. Each element is converted to
				// the property's type one by one.
				if(criterion.getParams()[1] instanceof Collection<?>) {
					Collection<Object> c = (Collection<Object>)criterion.getParams()[1];
					List<Object> listaOut = new LinkedList<Object>();
					for(Object valore : c) {
						listaOut.add(this.getTypedObject((String)criterion.getParams()[0], valore, clazz, sessionFactory));
					}
					
					return Restrictions.in(
							getPropertyName(
								(String)criterion.getParams()[0], 
								clazz, usedJoins, joinType, sessionFactory), listaOut);
				}
				else {
					Object[] c = (Object[])criterion.getParams()[1];
					List<Object> listaOut = new LinkedList<Object>();
					for(Object valore : c) {
						listaOut.add(this.getTypedObject((String)criterion.getParams()[0], valore, clazz, sessionFactory));
					}
					
					return Restrictions.in(
							getPropertyName(
								(String)criterion.getParams()[0], 
								clazz, usedJoins, joinType, sessionFactory), listaOut);
				}
			case begins:
				// Like values are not converted; the wildcard is added around the value's string
				// form.
				return Restrictions.like(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), criterion.getParams()[1] + "%");
			case ibegins:
				return Restrictions.ilike(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), criterion.getParams()[1] + "%");
			case ends:
				return Restrictions.like(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), "%" + criterion.getParams()[1]);
			case iends:
				return Restrictions.ilike(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), "%" + criterion.getParams()[1]);
			case contains:
				return Restrictions.like(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), "%" + criterion.getParams()[1] + "%");
			case icontains:
				return Restrictions.ilike(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), "%" + criterion.getParams()[1] + "%");
			case eqField:
				// Both sides are resolved, so joins needed by either property are registered.
				return Restrictions.eqProperty(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), 
						getPropertyName(
							(String)criterion.getParams()[1], 
							clazz,
							usedJoins, joinType, sessionFactory));
			case neField:
				return Restrictions.neProperty(
						getPropertyName(
							(String)criterion.getParams()[0], 
							clazz, usedJoins, joinType, sessionFactory), 
						getPropertyName(
							(String)criterion.getParams()[1], 
							clazz, usedJoins, joinType, sessionFactory));
			default:
				return null;		
		}
	}

	/**
	 * Presa una criterie, verifica se contiene la subcriteria
	 * (alias e path) passati come parametro.
	 * 
	 * @param criteria criteria
	 * @param path path
	 * @param alias alias
	 * @return <code>true</code> se presente
	 */
	public boolean isSubCriteria(Criteria criteria, String path, String alias) {
		// Any criteria other than CriteriaImpl reports false. Path and alias both match
		// case-insensitively.
		if(criteria instanceof CriteriaImpl) {
			for(Iterator<?> it = ((CriteriaImpl)criteria).iterateSubcriteria(); it.hasNext(); ) {
				CriteriaImpl.Subcriteria sc = (CriteriaImpl.Subcriteria) it.next();
				if(sc.getPath().equalsIgnoreCase(path) && sc.getAlias().equalsIgnoreCase(alias)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Presa un'entity con relative associazioni, controlla
	 * le mappature e se trova entità figlie
	 * con identificatore nullo elimina il riferimento in
	 * quanto il contenuto viene ritenuto fasullo.
	 * 
	 * @param oggetto entity
	 * @param sessionFactory fabbrica di sessione
	 * @return entity con relative associazioni opportunamente
	 * ripulite
	 */
	public Object clearEntity(Object oggetto, SessionFactory sessionFactory) {
		// An unmapped class is returned untouched. Only direct entity associations are checked,
		// not collections or deeper levels.
		ClassMetadata metadata = sessionFactory.getClassMetadata(oggetto.getClass());
		
		if(metadata != null) {
			Type[] types = metadata.getPropertyTypes();
			
			for(int i=0; i<types.length; i++) {
				if(types[i].isEntityType()) {
					try {
						Object fk = PropertyUtils.getProperty(oggetto, metadata.getPropertyNames()[i]);
						
						if(fk != null) {
							EntityType et = (EntityType) types[i];
							ClassMetadata fkMetadata = sessionFactory.getClassMetadata(et.getAssociatedEntityName());
							
							Object idFk = PropertyUtils.getProperty(fk, fkMetadata.getIdentifierPropertyName());
							
							// An association is cleared when its target id is null, or is a
							// primitive number equal to 0. A wrapper id of 0 is kept.
							if(idFk == null || (idFk instanceof Number && 
									PropertyUtils.getPropertyType(fk, fkMetadata.getIdentifierPropertyName()).isPrimitive() && ((Number)idFk).intValue()==0)) {
								// Any failure reading or writing one property is swallowed, and
								// that property stays as it was.
								PropertyUtils.setProperty(oggetto, metadata.getPropertyNames()[i], null);								
							}
						}
					}
					catch (Exception e) {
					}
				}

			}
		}
		
		return oggetto;
	}
}
