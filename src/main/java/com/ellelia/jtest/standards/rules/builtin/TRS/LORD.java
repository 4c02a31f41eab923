/*
 * Reports lock-order conflicts between java.util.concurrent.locks.Lock variables within one type:
 * if one method takes lock a and then b while another takes b and then a, the first inner lock()
 * call under each outer lock is flagged. createLockMap turns each method's lock() and unlock()
 * calls into an ordered TreeMap, with a null separator before each method. addOverlapErrors
 * replays that sequence with a stack of held locks, records which locks were taken while another
 * was held, and then cross-checks those pairs. Errors from one type declaration are collected
 * under the node's "ERRORS" attribute for DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LORD extends AbstractLockRule {
	public static final String _LOCK_TYPE = "LOCK_TYPE";
	public static final String _MISSING_LOCK = "MISSING_LOCK";

	public LORD(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new SameLockChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.TYPE_DECLARATION };
	}

	private final class SameLockChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
			List<JtestError> errors = new ArrayList<>();
			Map<Integer, Object> lockMap = createLockMap(tdecl);
			addOverlapErrors(lockMap, errors);
			
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.FALSE;
			}
		}

		private void addOverlapErrors(Map<Integer, Object> lockMap, List<JtestError> errors) {
			// holdQueue acts as a stack of currently held locks keyed by index, and index is the
			// next free slot. relaTemp gathers outer-to-inner pairs for the current method, and
			// relatPerm keeps those from methods that finished with every lock released.
			Map<Integer, LockAction> holdQueue = new TreeMap<Integer, LockAction>();
			List<Relationships> relaTemp = new ArrayList<Relationships>();
			List<Relationships> relatPerm = new ArrayList<Relationships>();
			int index = 0;
			Iterator<Map.Entry<Integer, Object>> iter = lockMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Object> next = iter.next();
				Object o = next.getValue();
				LockAction entry = o == null ? null : (LockAction)o;
				// Remove medium relationships on new method
				if (entry == null) {
					// A method that ended with locks still held contributes nothing, because its
					// pairs are dropped before the commit below.
					if (holdQueue.size() != 0) {
						holdQueue.clear();
						relaTemp.clear();
					}
					if (relaTemp.size() != 0) {
						relatPerm.addAll(relaTemp);
						relaTemp.clear();
					}
					continue;
				}
				
				if (entry.lock) {
					// Every held lock, other than the same lock, becomes an outer lock of the new
					// one. Pairs with the same outer lock share one Relationships, whose errFlag
					// stays the first inner lock() call.
					Set<Map.Entry<Integer, LockAction>> queueEntrySet = holdQueue.entrySet();
					for (Map.Entry<Integer, LockAction> queueEntry : queueEntrySet) {
						LockAction bufferHold = queueEntry.getValue();
						if (bufferHold.sameLock(entry)) {
							continue;
						}
						boolean foundFlag = false;
						for (Relationships relat : relaTemp) {
							if (relat.bigBind.equals(bufferHold.lockBind)) {
								relat.addlittle(entry.lockBind);
								foundFlag = true;
								break;
							}
						}
						if (!foundFlag) {
							relaTemp.add(new Relationships(bufferHold.lockBind, entry.lockBind, entry.errFlag));
						}
					}
					// The stack grows by one per lock(); for a then b, keys 0 and 1 are used and
					// index becomes 2.
					holdQueue.put(index, entry);
					index++;
				} else { 
					// If it is correct matching lock and unlock then delete them. Otherwise remove the methods.
					if ((holdQueue.get(index - 1) != null) && holdQueue.get(index - 1).sameLock(entry) && !entry.lock
							&& holdQueue.get(index - 1).lock) {
						holdQueue.remove(index - 1);
						index--;
					} else {
						// On a mismatch the rest of the current method is skipped: the loop below
						// consumes entries up to and including the next null separator, so that
						// separator's commit step never runs for this method.
						holdQueue.clear();
						relaTemp.clear();
						index = 0;
						while (iter.hasNext()) {
							if (lockMap.get(iter.next().getKey()) != null) {
								continue;
							}
							break;
						}
					}
				}
			}

			// Locks still held after the last method discard that method's pairs, as the separator
			// does for earlier methods.
			if (holdQueue.size() != 0) {
				relaTemp.clear();
			}
			relatPerm.addAll(relaTemp);

			// Compare bindings and find errors
			for (Relationships flaggableRelat : relatPerm) {
				List<IXVariableBinding> relatList = flaggableRelat.littleBinds;
				for (IXVariableBinding possibleConflict : relatList) {
					for (Relationships searcher : relatPerm) {
						if (possibleConflict.equals(searcher.bigBind)) {
							List<IXVariableBinding> matchToFlaggableList = searcher.littleBinds;
							for (IXVariableBinding matchToFlag : matchToFlaggableList) {
								if (flaggableRelat.bigBind.equals(matchToFlag)) {
									errors.add(new JtestError(getPosition(flaggableRelat.errFlag),
											getErrorMessage(1,
													possibleConflict.getName(), flaggableRelat.bigBind.getName())));
								}
							}
						}
					}
				}
			}
		}

		private TreeMap<Integer, Object> createLockMap(IXTypeDeclaration tdecl) {
			TreeMap<Integer, Object> lockList = new TreeMap<Integer, Object>();
			// Methods are taken in the order findNodes returns them. Each gets a null entry at the
			// next key before its calls: key 0 for the first, lastKey + 1 afterwards.
			List<IXMethodDeclaration> mdecList = tdecl.findNodes(new int[] { IXASTNode.METHOD_DECLARATION });
			for (IXMethodDeclaration mdecl : mdecList) {
				List<IXMethodInvocation> methInvList = mdecl.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
				if (lockList.size() == 0) {
					lockList.put(0, null);
				} else {
					lockList.put(lockList.lastKey() + 1, null);
				}
				for (IXMethodInvocation methInv : methInvList) {
					IXExpression caller = methInv.getExpression();
					// Only calls on a plain variable name are tracked, so this.lock.lock() or
					// getLock().lock() are skipped.
					if ((null == caller) || (caller.getNodeType() != IXASTNode.SIMPLE_NAME)) {
						continue;
					}
					IXSimpleName callerName = (IXSimpleName) caller;
					IXBinding callBind = callerName.resolveBinding();
					if (isNullBinding(callBind) || (callBind.getKind() != IXBinding.VARIABLE)) {
						continue;
					}
					IXVariableBinding callVarBind = (IXVariableBinding) callBind;
					// The variable's declared type must have exactly this qualified name, so a
					// variable declared with an implementing class is not tracked.
					if ("java.util.concurrent.locks.Lock".equals(callVarBind.getType().getQualifiedName())) {
						if ("lock".equals(methInv.getName().getIdentifier())) {
							int lastPos = lockList.lastKey();
							int methPos = methInv.getStartPosition();
							// keep the entry after the last recorded key
							if (lastPos >= methPos) {
								// Example: with the separator at key 500, a lock() starting at
								// offset 120 is stored at key 501, so entries stay in traversal
								// order and never overwrite an earlier key.
								methPos = lastPos + 1;
							}
							lockList.put(methPos, new LockAction(true, callVarBind, methInv));
						} else if ("unlock".equals(methInv.getName().getIdentifier())) {
							int lastPos = lockList.lastKey();
							int thisPos = methInv.getStartPosition();
							if (lastPos >= thisPos) {
								thisPos = lastPos + 1;
							}
							lockList.put(thisPos, new LockAction(false, callVarBind, methInv));
						}
					}
				}
			}
			return lockList;
		}

		/**
		 * Holds the outer lock, the locks taken while it was held, and the lock() call where a
		 * conflict is reported.
		 */
		private class Relationships {
			final IXVariableBinding bigBind;
			final List<IXVariableBinding> littleBinds;
			final IXMethodInvocation errFlag;

			Relationships(IXVariableBinding big, IXVariableBinding small, IXMethodInvocation err) {
				bigBind = big;
				littleBinds = new ArrayList<IXVariableBinding>();
				littleBinds.add(small);
				errFlag = err;
			}

			void addlittle(IXVariableBinding little) {
				littleBinds.add(little);
			}
		}

		private class LockAction {
			final boolean lock;
			final IXVariableBinding lockBind;
			final IXMethodInvocation errFlag;
			
			LockAction(boolean lockPos, IXVariableBinding nlockBind, IXMethodInvocation error) {
				lock = lockPos;
				lockBind = nlockBind;
				errFlag = error;
			}
			
			boolean sameLock(LockAction one) {
				// Locks are the same when their variable bindings are equal, so two variables
				// referring to one Lock object count as different locks.
				if (one.lockBind.equals(lockBind)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}
}
