#!/usr/bin/env python3
"""Recomputes the compiler exclusion list of pom.xml by fixed point: compile everything not excluded with javac,
exclude each file that has an error, repeat until clean. Blocks whose heading comment says 'out of the build' are kept
as they are. Usage: .ci/excludes.py --write (rewrites pom.xml), or --out FILE; javac's errors of every round are in
/tmp/fp-<tag>-errors.txt. Run `mvn generate-sources` first so that the generated parsers are compiled too."""
import re, subprocess, sys, os, glob, collections
import argparse, hashlib
ap = argparse.ArgumentParser()
ap.add_argument('--out', default=None, help='write the computed pom here (default: print the list only)')
ap.add_argument('--tag', default='main', help='a name of your own, for the scratch files')
ap.add_argument('--root', default=os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
ap.add_argument('--write', action='store_true', help='rewrite pom.xml itself (the coordinator only)')
a = ap.parse_args()
root = a.root
os.chdir(root)
pom = open('pom.xml').read()
deps = pom[pom.index('<dependencies>'):pom.index('</dependencies>')]
h = hashlib.md5(deps.encode()).hexdigest()
cpf = f'/tmp/cp-{h}.txt'
if not os.path.exists(cpf):
    subprocess.run(['mvn', '-q', 'dependency:build-classpath', f'-Dmdep.outputFile={cpf}', f'-Dbuild.dir=/tmp/fp-{a.tag}-mvn'], check=True)

m = re.search(r'(<excludes>\n)(.*?)(\s*</excludes>)', pom, re.S)
body = m.group(2)
keep = []   # blocks whose heading comment says 'out of the build': deliberate, kept as they are
cur = None
for line in body.splitlines():
    t = line.strip()
    if t.startswith('<!--'):
        cur = [] if 'out of the build' in t else None
        if cur is not None: keep.append(cur)
    if cur is not None: cur.append(t)
keep = ['\n            '.join(b) for b in keep]
kept = set(re.findall(r'<exclude>([^<]*)</exclude>', '\n'.join(keep)))
ROOTS = ('src/main/java/', 'stubs/src/main/java/')   # an exclusion names a file from its source root
files = sorted(glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/src/main/java/**/*.java', recursive=True))
def rel(f):
    return next((f[len(r):] for r in ROOTS if f.startswith(r)), f)
files = [f for f in files if rel(f) not in kept]
gen = glob.glob(f'/tmp/fp-{a.tag}-mvn/generated-sources/**/*.java', recursive=True) + glob.glob('target/generated-sources/antlr4/**/*.java', recursive=True)
cp = open(cpf).read().strip()
excluded = set()
log = open(f'/tmp/fp-{a.tag}-errors.txt', 'w')
for it in range(40):
    cur = [f for f in files if f not in excluded]
    open(f'/tmp/fp-{a.tag}-files.txt', 'w').write('\n'.join(cur + gen))
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-Xmaxerrs', '1000000', '--release', '17', '-encoding', 'UTF-8', '-implicit:none',
                        '-sourcepath', '', '-cp', cp, '-d', f'/tmp/fp-{a.tag}-out', f'@/tmp/fp-{a.tag}-files.txt'], capture_output=True, text=True)
    log.write(f'==== iteration {it}\n' + r.stderr)
    bad = set()
    for line in r.stderr.splitlines():
        mm = re.match(r'^(\S+\.java):\d+: error:', line)
        if mm:
            p = os.path.relpath(mm.group(1), root)
            bad.add(p)
    bad -= set(gen)
    print(f'iteration {it}: {len(cur)} files, {len(bad)} with errors', file=sys.stderr, flush=True)
    if not bad:
        if r.returncode != 0: print(r.stderr[-3000:], file=sys.stderr)
        break
    excluded |= bad
def group(path):
    parts = path.split('/')
    return '.'.join(parts[:4]) if parts[:3] == ['com', 'ellelia', 'jtest'] else parts[0]
byp = collections.defaultdict(list)
for f in sorted(rel(f) for f in excluded):
    byp[group(f)].append(f)
out = []
for blk in keep:
    out.append('            ' + blk.strip())
for group_name in sorted(byp):
    out.append(f'            <!-- {group_name}: does not compile yet ({len(byp[group_name])} files) -->')
    for f in byp[group_name]:
        out.append(f'            <exclude>{f}</exclude>')
pom = pom[:m.start(2)] + '\n'.join(out) + pom[m.end(2):]
if a.write: open('pom.xml', 'w').write(pom)
if a.out: open(a.out, 'w').write(pom)
open(f'/tmp/fp-{a.tag}-excluded.txt', 'w').write('\n'.join(sorted(excluded)) + '\n')
print(f'excluded {len(excluded)} files (+{len(kept)} kept out)', file=sys.stderr)
