#!/usr/bin/env python3
"""Build step (mvn generate-sources, before aapt): makes the app's two SQLite files from SQL text.

  make_databases.py SRC_MAIN TARGET
    SRC_MAIN/sql/reference.sql -> TARGET/generated-res/raw/dbfileaa..dbfilead (the reference database
                                  in four byte-for-byte parts, joined by DatabaseHelper.copyDataBase2)
    SRC_MAIN/sql/user.sql      -> TARGET/generated-assets/tcmUser.sqlite, beside a copy of SRC_MAIN/assets
"""
import os, shutil, sqlite3, sys

src, target = sys.argv[1], sys.argv[2]


def build(sql_file, db_file):
    if os.path.exists(db_file):
        os.remove(db_file)
    con = sqlite3.connect(db_file)
    con.executescript(open(sql_file, encoding='utf-8').read())
    con.commit()
    con.execute('VACUUM')
    con.close()


tmp = os.path.join(target, 'generated-db')
os.makedirs(tmp, exist_ok=True)
reference = os.path.join(tmp, 'reference.sqlite')
build(os.path.join(src, 'sql', 'reference.sql'), reference)
data = open(reference, 'rb').read()
raw = os.path.join(target, 'generated-res', 'raw')
os.makedirs(raw, exist_ok=True)
size = -(-len(data) // 4)
for i, name in enumerate(['dbfileaa', 'dbfileab', 'dbfileac', 'dbfilead']):
    open(os.path.join(raw, name), 'wb').write(data[i * size:(i + 1) * size])

assets = os.path.join(target, 'generated-assets')
if os.path.isdir(assets):
    shutil.rmtree(assets)
shutil.copytree(os.path.join(src, 'assets'), assets)
build(os.path.join(src, 'sql', 'user.sql'), os.path.join(assets, 'tcmUser.sqlite'))
print('databases: %d bytes in 4 raw parts, user database in %s' % (len(data), assets))
