#!/usr/bin/env python3
"""Developer aid: compiles src/main/java, stubs/ and the generated R with javac and reports errors per file.

  scripts/compile_check.py            every source file; prints each file's error count, then the total
  scripts/compile_check.py FILE...    shows the errors of these files (paths as printed)
  scripts/compile_check.py --fix      finds the files that compile together and writes the rest into the
                                      pom's compiler excludes (between EXCLUDES-BEGIN and EXCLUDES-END)
Needs one `mvn -q -B generate-sources` first (AAR classes and R).
"""
import os, re, subprocess, sys, collections
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
SRC = 'src/main/java/'
if not os.path.exists('target/cp.txt'):
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = open('target/cp.txt').read().strip() + ':target/classes'

def sources():
    out = []
    for root in (SRC, 'stubs', 'target/generated-sources/r'):
        for d, _, fs in os.walk(root):
            out += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return sorted(out)

def pom_excludes():
    pom = open('pom.xml').read()
    m = re.search(r'EXCLUDES-BEGIN -->(.*?)<!-- EXCLUDES-END', pom, re.S)
    return set(re.findall(r'<exclude>(.*?)</exclude>', m.group(1))) if m else set()

def compile(files):
    r = subprocess.run(['javac', '-d', '/tmp/compile_check_out', '-cp', cp, '-Xmaxerrs', '1000000', '-nowarn',
                        '-encoding', 'UTF-8', '-proc:none', '-implicit:none'] + files,
                       capture_output=True, text=True)
    errs = collections.defaultdict(list)
    for m in re.finditer(r'^(\S+\.java):(\d+): error: (.*)$', r.stderr, re.M):
        errs[m.group(1)].append((int(m.group(2)), m.group(3)))
    return errs, r.stderr

def rel(f):
    return f[len(SRC):] if f.startswith(SRC) else f

args = sys.argv[1:]
allf = sources()
if args and args[0] == '--fix':
    keep = [f for f in allf if not f.endswith('ui/ScrollToTopRunnable.java')]
    while True:
        errs, _ = compile(keep)
        bad = [f for f in keep if f in errs]
        print(f'{len(keep)} files, {len(bad)} with errors', flush=True)
        if not bad:
            break
        keep = [f for f in keep if f not in errs]
    out = sorted(rel(f) for f in allf if f not in keep and f.startswith(SRC))
    body = ''.join(f'\n            <exclude>{x}</exclude>' for x in out)
    pom = open('pom.xml').read()
    pom = re.sub(r'(EXCLUDES-BEGIN -->).*?(\s*<!-- EXCLUDES-END)', lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
    print(f'{len(out)} of {len([f for f in allf if f.startswith(SRC)])} project files left out')
    sys.exit(0)
errs, text = compile([f for f in allf if not f.endswith('ui/ScrollToTopRunnable.java')])
if args:
    for f in args:
        for line, msg in errs.get(f if os.path.exists(f) else SRC + f, []):
            print(f'{f}:{line}: {msg}')
    sys.exit(0)
for f, e in sorted(errs.items(), key=lambda kv: -len(kv[1])):
    print(f'{len(e):6d} {rel(f)}')
print(f'TOTAL {sum(len(e) for e in errs.values())} errors in {len(errs)} files')
