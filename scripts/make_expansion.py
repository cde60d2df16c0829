#!/usr/bin/env python3
"""Build step (mvn generate-resources, after make_databases.py): the expansion files the store delivers
with an install, made from plain placeholders for the sample records, for the download host's stand-in.

  make_expansion.py TARGET
    TARGET/expansion-src/images/...  one solid-shape PNG per sample record, in the folder and under the
                                     name the screens look for (AppUtils.getImagePath: folder/name.png)
    TARGET/expansion-src/sounds/...  one short silent MP3 per sample herb, formula, point and Tung point
                                     (AppUtils.getAudioPath: audio/<kind>/name.mp3)
    TARGET/classes/expansion/main.67.com.drasalin.tcmaid.obb    a zip of tcaImages_1.3.zip (the images)
                                     and .downloadConfig, the config ExpansionDownloader checks it by
    TARGET/classes/expansion/patch.157.com.drasalin.tcmaid.obb  likewise patchImages_1.10.zip (the
                                     sounds) and .downloadPatchConfig
    TARGET/classes/expansion/files.txt  the names above, one a line (stubs.server.DownloadHost serves them)
Names follow AppUtils.toImageFileName: lower case, each run of other characters than a-z0-9 as "_".
"""
import hashlib, io, os, re, shutil, sqlite3, struct, sys, zipfile, zlib

target = sys.argv[1]
PACKAGE = 'com.drasalin.tcmaid'
con = sqlite3.connect(os.path.join(target, 'generated-db', 'reference.sqlite'))


def fname(name):
    return re.sub('[^a-z0-9]+', '_', name.strip().lower())


def column(sql):
    return [r[0] for r in con.execute(sql) if r[0]]


def png(seed):
    """A 48x48 PNG: a filled shape (disc, square or diamond) in a colour taken from seed, on white."""
    h = int(hashlib.md5(seed.encode()).hexdigest(), 16)
    colour = bytes([(h >> 16) & 0xC0, (h >> 8) & 0xC0, h & 0xC0])
    shape, n = h % 3, 48
    rows = b''
    for y in range(n):
        row = b'\x00'
        for x in range(n):
            dx, dy = abs(x - n / 2 + .5), abs(y - n / 2 + .5)
            inside = (dx * dx + dy * dy < 400) if shape == 0 else (max(dx, dy) < 18) if shape == 1 else (dx + dy < 22)
            row += colour if inside else b'\xff\xff\xff'
        rows += row

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', n, n, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


# eight silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes, about 26 ms each)
MP3 = (b'\xff\xfb\x90\x00' + bytes(413)) * 8

src = os.path.join(target, 'expansion-src')
if os.path.isdir(src):
    shutil.rmtree(src)
files = {}
herbs = column('SELECT pinyin FROM materiamedica')
formula_herbs = []
for text in column('SELECT ingredients FROM formulas'):
    formula_herbs += [m.strip() for m in re.findall(r'^\s*\d+\)\s*:\s*([^(\n]+)', text, re.M)]
for name in set(herbs + formula_herbs):
    files['images/herbs/%s.png' % fname(name)] = name
for name in herbs:
    files['images/rawherbs/%s.png' % fname(name)] = name
    files['images/tpwherbs/%s.png' % fname(name)] = name
# points, Master Tung and scalp: the image column of their records, in the points folder
for name in column('SELECT image FROM pointslocation') + column('SELECT image FROM mastertung') \
        + column('SELECT image FROM scalp') + column('SELECT image_lbl FROM scalp'):
    files['images/points/%s.png' % name] = name
# wrist-ankle zones: <zone>_drawing and <zone>_body (WaaDetailFragment), <Zone>_needle (WristAnkleQueries)
for zone in column('SELECT zone FROM waa'):
    for kind in ('drawing', 'body'):
        files['images/points/%s_%s.png' % (zone.lower().replace(' ', '_'), kind)] = zone
    files['images/points/%s_needle.png' % zone.replace(' ', '_')] = zone
# auricular, pulse and tongue records: their screens show the drawable resources or the user's own
# image; their placeholders are kept in folders of their own
for folder, sql in (('auricular', 'SELECT point FROM auricular'), ('pulse', 'SELECT name FROM pulsediag'),
                    ('tongue', 'SELECT name FROM tongue')):
    for name in column(sql):
        files['images/%s/%s.png' % (folder, fname(name))] = name
for folder, sql in (('herbs', 'SELECT pinyin FROM materiamedica'), ('formulas', 'SELECT pinyin FROM formulas'),
                    ('points', 'SELECT name FROM pointslocation'), ('tung', 'SELECT name FROM mastertung')):
    for name in column(sql):
        files['sounds/audio/%s/%s.mp3' % (folder, fname(name))] = None
for path, seed in files.items():
    full = os.path.join(src, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    open(full, 'wb').write(MP3 if seed is None else png(seed))


def zipped(entries):
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            info = zipfile.ZipInfo(name, (2020, 1, 1, 0, 0, 0))
            z.writestr(info, data)
    return out.getvalue()


def folder_zip(folder):
    entries = []
    for root, dirs, names in os.walk(folder):
        dirs.sort()
        for n in sorted(names):
            full = os.path.join(root, n)
            entries.append((os.path.relpath(full, folder).replace(os.sep, '/'), open(full, 'rb').read()))
    return zipped(entries)


def obb(config_name, version, zip_name, data):
    config = ('<?xml version="1.0" encoding="utf-8"?>\n<config version="%s">\n'
              '  <file src="%s" dest="/%s" md5="%s" size="%d"/>\n</config>\n'
              % (version, zip_name, zip_name, hashlib.md5(data).hexdigest(), len(data)))
    return zipped([(config_name, config.encode()), (zip_name, data)])


out = os.path.join(target, 'classes', 'expansion')
if os.path.isdir(out):
    shutil.rmtree(out)
os.makedirs(out)
made = {'main.67.%s.obb' % PACKAGE: obb('.downloadConfig', '1.3', 'tcaImages_1.3.zip',
                                         folder_zip(os.path.join(src, 'images'))),
        'patch.157.%s.obb' % PACKAGE: obb('.downloadPatchConfig', '1.10', 'patchImages_1.10.zip',
                                           folder_zip(os.path.join(src, 'sounds')))}
for name, data in made.items():
    open(os.path.join(out, name), 'wb').write(data)
open(os.path.join(out, 'files.txt'), 'w').write(''.join(n + '\n' for n in made))
print('expansion files: %d placeholders, %s' % (len(files), ', '.join('%s %d bytes' % (n, len(d)) for n, d in made.items())))
