"""aapt2 stable ids from the hand-written com.obroria.hurly.core.R, and the check that they held.

stable_ids.py R.java PACKAGE      prints 'PACKAGE:type/name = 0x7f......' for every id of R.java
stable_ids.py --check WANT EMIT  fails if a resource named in WANT was given another id in EMIT
"""
import re
import sys


def stable_ids(path, package):
    kind = None
    for line in open(path):
        m = re.search(r'public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'public static final int (\w+) = (-?\d+);', line)
        if m and kind != 'styleable':
            name = m.group(1)
            if kind == 'style' and name[0].isupper():
                name = name.replace('_', '.')
            yield '%s:%s/%s = 0x%08x' % (package, kind, name, int(m.group(2)))


def read(path):
    return dict(l.strip().split(' = ') for l in open(path) if ' = ' in l)


if sys.argv[1] == '--check':
    want, got = read(sys.argv[2]), read(sys.argv[3])
    wrong = [k for k in want if k in got and got[k] != want[k]]
    if wrong:
        sys.exit('resource ids differ from com.obroria.hurly.core.R: ' + ', '.join(wrong))
else:
    print('\n'.join(stable_ids(sys.argv[1], sys.argv[2])))
